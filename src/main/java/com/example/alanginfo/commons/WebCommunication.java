/*
 * Wraps calls to one SOAP web service (ksoap2 over HTTP) plus a few static helpers for image URLs,
 * .NET-style date strings and sharing an ImageView's bitmap. Every service method follows the same
 * path: it overwrites the shared METHOD_NAME and SOAP_ACTION fields, builds a SoapObject with its
 * named properties, and wraps it in a SOAP 1.1 envelope with dotNet set. It then posts the
 * envelope to URL and returns the response primitive's text. Failures never propagate: most
 * methods return "ERROR", getTickerSteel returns "" and getClassifiedCount returns 0. Because the
 * action fields are instance state rewritten by every call, their values always reflect the most
 * recent request on that instance.
 */
package com.example.alanginfo.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebCommunication {

	/**
	 * Recomputed at the start of every service call as NAMESPACE + METHOD_NAME, so any value
	 * assigned from outside is overwritten before it is used.
	 */
	public String SOAP_ACTION = "";
	public String METHOD_NAME = "";
	public String NAMESPACE = "http://tempuri.org/";
	/**
	 * Endpoint every HttpTransportSE is built against; each call creates a fresh transport, so
	 * changing this field affects all later calls.
	 */
	public String URL = "https://www.vendor.example/beta/service1.asmx";

	/**
	 * Case-insensitive "events" selects the Event operation, and any other non-null value selects
	 * News. A null type throws inside the outer try, so the method returns "ERROR".
	 */
	public String getNews(String type) {
		try {
			if (type.equalsIgnoreCase("events")) {
				METHOD_NAME = "Event";

			} else {
				METHOD_NAME = "News";

			}
			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 serialize the request in the form ASP.NET ASMX services accept;
			// the other methods set it for the same reason.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
		
			try {
				aht.call(SOAP_ACTION, envelope);
				// Only a primitive reply is accepted: if the service returns a complex SoapObject,
				// the cast throws and the method returns "ERROR", the same as a network failure or
				// SOAP fault.
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			// If results is null, toString throws, the empty catch swallows it, and control
			// reaches the final "ERROR" return.
			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}

	/**
	 * The int type is sent as the "Type" property; ksoap2 serializes it as an integer element.
	 */
	public String getDirectories(int type) {
		try {
			METHOD_NAME = "Directory";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("Type", type);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
	
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				// The full response body is written to logcat at error level on every successful
				// call.
				Log.e("response", Result);
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}

	/**
	 * Result is declared outside the try but only returned on success; every failure path returns
	 * the literal "ERROR" instead.
	 */
	public String getLogin(String user, String pass, String deviceID) {
		String Result = "ERROR";
		try {
			METHOD_NAME = "UserLogin";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// The credentials and deviceID are sent under the exact element names Email, Password
			// and deviceID, which the service matches by name.
			request.addProperty("Email", user);
			request.addProperty("Password", pass);
			request.addProperty("deviceID", deviceID);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);

			SoapPrimitive results;
		
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				Log.e("response", Result);
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}

	/**
	 * Takes no parameters; the request body is just the empty ShipDetailAll element.
	 */
	public String getAllShipDetail() {
		try {
			METHOD_NAME = "ShipDetailAll";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
		
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}
	
	
	public String getClassifieds() {
		try {
			METHOD_NAME = "GetClassifiedByType";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// The type filter is fixed to "All", so callers cannot narrow the result through this
			// method.
			request.addProperty("Type","All");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
		
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}
	
	/**
	 * The id string is passed through unchanged under "ProductID"; no parsing or validation
	 * happens on the client.
	 */
	public String getClassifiedByID(String id) {
		try {
			METHOD_NAME = "GetProductByProductID";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ProductID", id);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
		
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}
	
	public String getClassifiedByName(String name,String type) {
		try {
			METHOD_NAME = "ProductSearchByName";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// The search text travels under the property "Id", not a name-like key, so a renamed
			// property would change what the service receives.
			request.addProperty("Id", name);
			request.addProperty("Type", type);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
	
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}
	
	public String getNewsByName(String name) {
		try {
			METHOD_NAME = "SearchNews";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("news", name);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
		
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}
	
	public String getDirectoryByName(String name) {
		try {
			METHOD_NAME = "DirectorySearch";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("name", name);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
	
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}
	
	public String getEventsByName(String name) {
		try {
			METHOD_NAME = "SearchEvent";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// Event search reuses the "news" property name that getNewsByName sends.
			request.addProperty("news", name);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
		
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}
	
public String getShipByName(String name) {
		try {
			METHOD_NAME = "ShipSearchbyShipName";

			SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("name", name);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE aht = new HttpTransportSE(URL);
			String Result = "ERROR";
			SoapPrimitive results;
	
			try {
				aht.call(SOAP_ACTION, envelope);
				results = (SoapPrimitive) envelope.getResponse();
			} catch (Exception e) {

				return "ERROR";
			}

			try {
				Result = results.toString();
				return Result;
			} catch (Exception e) {

			}

		} catch (Exception e) {

		}
		return "ERROR";

	}

/**
 * Returns 0 on every failure, so a genuine count of zero cannot be told apart from a failed call.
 */
public int getClassifiedCount(String date) {
	try {
		METHOD_NAME = "SearchClassifiedCount";

		SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("date", date);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(URL);
		String Result = "ERROR";
		SoapPrimitive results;
	
		try {
			aht.call(SOAP_ACTION, envelope);
			results = (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {

			return 0;
		}

		try {
			Result = results.toString();
			// A leading "1" marks success; the rest is a JSON array holding the count
			if(Result.substring(0, 1).equalsIgnoreCase("1"))
			{
				JSONArray jArray = new JSONArray(Result.substring(1));
				// A non-numeric Expr1000 value or a missing key throws, which is swallowed, so the
				// method also returns 0.
				return Integer.parseInt(jArray.getJSONObject(0).getString("Expr1000"));
				
			}
		} catch (Exception e) {

		}

	} catch (Exception e) {

	}
	return 0;

}

/**
 * Unlike the other methods, failures return an empty string rather than "ERROR", and each failure
 * prints its stack trace. ID is always sent as 1.
 */
public String getTickerSteel() {
	try {
		METHOD_NAME = "SearchSteelTicker";

		SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("ID", 1);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(URL);
		String Result = "";
		SoapPrimitive results;
			
		try {
			aht.call(SOAP_ACTION, envelope);
			results = (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		try {
			Result = results.toString();
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
	return "";

}

/**
 * The ShipID is sent as a string property even if it holds digits; the response text is returned
 * unchanged.
 */
public String getProductsForShip(String id) {
	try {
		METHOD_NAME = "GetProductByShipID";

		SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("ShipID", id);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(URL);
		String Result = "ERROR";
		SoapPrimitive results;
	
		try {
			aht.call(SOAP_ACTION, envelope);
			results = (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}

		try {
			Result = results.toString();
			return Result;
		} catch (Exception e) {

		}

	} catch (Exception e) {

	}
	return "ERROR";

}

public String getImgsForProduct(String id) {
	try {
		METHOD_NAME = "ProductImagesFromID";

		SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("Id", id);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(URL);
		String Result = "ERROR";
		SoapPrimitive results;
	
		try {
			aht.call(SOAP_ACTION, envelope);
			results = (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}

		try {
			Result = results.toString();
			return Result;
		} catch (Exception e) {

		}

	} catch (Exception e) {

	}
	return "ERROR";

}

/**
 * The twelve arguments are positional and mapped one-to-one to the element names below. Those
 * names are sent exactly as spelled, so altering any spelling changes the element the service
 * receives.
 */
public String getRegister(String cmpName,String cmpPer,String des,String phone,String country,String email,String add,String act,String user,String pass,String code,String web) {
	try {
		METHOD_NAME = "Regiester";

		SOAP_ACTION = NAMESPACE + METHOD_NAME;
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		request.addProperty("companyName", cmpName);
		request.addProperty("contactPerson", cmpPer);
		request.addProperty("designation", des);
		request.addProperty("phone", phone);
		request.addProperty("country", country);
		request.addProperty("email", email);
		request.addProperty("address", add);
		request.addProperty("businessActivity", act);
		request.addProperty("userName", user);
		request.addProperty("Pasword", pass);
		request.addProperty("rendonCode", code);
		request.addProperty("website", web);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE aht = new HttpTransportSE(URL);
		String Result = "ERROR";
		SoapPrimitive results;
		
		try {
			aht.call(SOAP_ACTION, envelope);
			results = (SoapPrimitive) envelope.getResponse();
		} catch (Exception e) {
			e.printStackTrace();
			return "ERROR";
		}

		try {
			Result = results.toString();
			return Result;
		} catch (Exception e) {

		}

	} catch (Exception e) {

	}
	return "ERROR";

}

 // Inserts a folder named after the file (without extension and "(...)" suffix) before the file name
 public static String getFinalUrlFromUrl(String url) {
	 String finalpath;
	try {
		String[] strs = url.split("/");

		// Assumes a four-character extension such as ".jpg". Example: last segment "Ship One
		// (2).jpg" becomes "Ship One (2)", then "Ship One ", then trimmed to "Ship One". The
		// segment becomes "Ship One/Ship One (2).jpg". With no "(" present, lastIndexOf gives -1,
		// substring throws, and the catch returns the url unchanged.
		String folderName = strs[strs.length - 1].substring(0, strs[strs.length - 1].length() - 4);
		folderName = folderName.substring(0, folderName.lastIndexOf("("));
		strs[strs.length - 1] = folderName.trim() + "/" + strs[strs.length - 1];
		finalpath = "";
		for (int i = 0; i < strs.length; i++) {
			finalpath += strs[i];
			if (i < strs.length - 1) {
				finalpath += "/";
			}
		}
		return finalpath;
	} catch (Exception e) {
		e.printStackTrace();
		finalpath=url;
		return  finalpath;
	}

}
 
 // Drops the "vendor" path segment from the url
 public static String getFinalUrlFromUrlForBigImage(String url) {
	 String finalpath;
	try {
		String[] strs = url.split("/");

		finalpath = "";
		for (int i = 0; i < strs.length; i++) {
			if (!strs[i].equalsIgnoreCase("vendor")) {
				finalpath += strs[i];
				if (i < strs.length - 1) {
					finalpath += "/";
				}
			}
		}
		return finalpath;
	} catch (Exception e) {
		e.printStackTrace();
		finalpath=url;
		return  finalpath;
	}

}

 /**
  * The folder name comes from shipName with every "." turned into "_". Example: "M.V. Star" with
  * url ".../img/a.jpg" gives ".../img/M_V_ Star/a.jpg". A null shipName throws and the url is
  * returned unchanged.
  */
 public static String getFinalUrlFromUrl(String shipName,String url) {
	 String finalpath;
		try {
			String[] strs = url.split("/");
			String folderName=shipName.replace(".", "_");
			strs[strs.length - 1] = folderName.trim() + "/" + strs[strs.length - 1];
			finalpath = "";
			for (int i = 0; i < strs.length; i++) {
				finalpath += strs[i];
				if (i < strs.length - 1) {
					finalpath += "/";
				}
			}
			return finalpath;
		} catch (Exception e) {
			e.printStackTrace();
			finalpath=url;
			return  finalpath;
		}
}
 
 public static String getFinalUrlForBigImg(String shipName,String url) {
	 String finalpath;
		try {
			String[] strs = url.split("/");
			String folderName=shipName.replace(".", "_");
			strs[strs.length - 1] = "bigImg/"+folderName.trim() + "/" + strs[strs.length - 1];
			finalpath = "";
			for (int i = 0; i < strs.length; i++) {
				if (!strs[i].equalsIgnoreCase("vendor")) {
					finalpath += strs[i];
					if (i < strs.length - 1) {
						finalpath += "/";
					}
				}
			}
			return finalpath;
		} catch (Exception e) {
			e.printStackTrace();
			finalpath=url;
			return  finalpath;
		}
}
 // Parses the milliseconds inside "(...)" and formats them as dd-MM-yyyy in the local time zone
 public  static String getDateCurrentTimeZone(String timeStamp){
	   
	    try{
	        Calendar calendar = Calendar.getInstance();
	        // Takes the text between the first "(" and the first ")". If ")" is missing, substring
	        // throws, and content such as "123+0300" fails parseLong; both cases return "".
	        String date=timeStamp.substring(timeStamp.indexOf('(')+1,timeStamp.indexOf(')'));
	        Log.e("date",date);
	        long time=Long.parseLong(date);
	        calendar.setTimeInMillis(time);
	        // The formatter uses the device's default time zone, so the same timestamp can give a
	        // different day on devices in other zones.
	        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
	        Date dateTime = calendar.getTime();
	        return sdf.format(dateTime);
	    }catch (Exception e) {
	    }
	    return "";
	}
 
 
 /**
  * Writes a new PNG into the public Downloads folder and returns a file Uri. It returns null when
  * the drawable is not a BitmapDrawable or when writing throws. The timestamped name means every
  * call leaves another file behind.
  */
 public static Uri getLocalBitmapUri(ImageView imageView) {
	    Uri bmpUri = null;
	    if (imageView.getDrawable() instanceof BitmapDrawable) {
	        BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
	        Bitmap bmp = bmpDrawable.getBitmap();
	        try {
	            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
	            file.getParentFile().mkdirs();
	            FileOutputStream out = new FileOutputStream(file);
	            // PNG is lossless, so the quality argument of 90 has no effect on the output.
	            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	            out.close();
	            bmpUri = Uri.fromFile(file);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    return bmpUri;
	}
 /**
  * Stores the bitmap through MediaStore instead of a file. There is no instanceof check here, so a
  * drawable that is not a BitmapDrawable throws ClassCastException to the caller.
  */
 public static Uri getLocalBitmapUri(Context inContext,ImageView imageView) {
		
	 BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
     Bitmap bmp = bmpDrawable.getBitmap();
	    // The third argument is the stored image's title and the description is left null; the
	    // returned string is a content URI or null.
	    String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), bmp, "Share via DEMO LIVE", null);
	    // insertImage gives null when the image can't be stored
	    Uri uri = path == null ? null : Uri.parse(path);
	    return uri;
	}
 
 
}
