/*
 * Small string helpers: an HMAC-SHA1 and an MD5 digest, each returned as lowercase hex, and UTF-8
 * form encoding for URLs. Algorithm and encoding failures are caught inside these methods. In
 * those cases hmacSha1 returns null, while md5 and urlEncode return an empty string.
 */
package com.zendatix.sichuan.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String hmacSha1(String value, String key)
    {
        String type = "HmacSHA1";
        // Stays null if any step throws, for example on a null key or value, and that null is what
        // the method returns.
        String result = null;

        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), type);
            Mac mac = Mac.getInstance(type);
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(value.getBytes("UTF-8"));

            StringBuilder builder = new StringBuilder();
            for(byte b : rawHmac) {
                // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"). A single
                // digit, like "a" for 10, gets a leading 0, so the 20-byte MAC always gives 40 hex
                // characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            result = builder.toString();
        }
        catch (Exception e) { }

        return result;
    }

    public static String md5(String value) { 
        try { 
        	MessageDigest messageDigest = MessageDigest.getInstance("MD5"); 
            // getBytes without a charset uses the platform default encoding, so the hash of
            // non-ASCII input follows that default.
            messageDigest.update(value.getBytes()); 
            byte digestData[] = messageDigest.digest(); 
            
            StringBuilder stringBuilder = new StringBuilder(); 
            
            for (byte b : digestData) {
            	String hex =  Integer.toHexString(0xff & b);
            	
            	// Pads each byte to two digits, giving 32 characters for the 16-byte digest.
            	while(hex.length() < 2) { hex = "0" + hex; }
            	stringBuilder.append(hex); 
            }
            return stringBuilder.toString(); 
        } catch	(NoSuchAlgorithmException e) { 
            e.printStackTrace();
        } 
        
        return ""; 
    }
    
    public static String urlEncode(String value) {
    	String encodedValue = "";
    	
    	try {
            // Form encoding turns spaces into "+" and escapes reserved characters, so "a b&c"
            // becomes "a+b%26c".
            encodedValue = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    	
        return encodedValue;
    }
}
