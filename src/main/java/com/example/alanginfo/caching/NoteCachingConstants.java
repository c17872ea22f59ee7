/*
 * Holds one static, mutable string-to-string map shared by all code that uses the class.
 */
package com.example.alanginfo.caching;

import java.util.HashMap;

public class NoteCachingConstants {

	public static HashMap<String, String> unNormalizeFields = new HashMap<String, String>();
}
