/*
 * Reads a whole file into memory and returns its bytes as a Base64 string with Android's DEFAULT
 * flags, which wrap the output into lines.
 */
package com.qualerel.huber360.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Helper {

    public static String encode(File fileName){
        String encodedBase64 = null;
        try {
            InputStream inputStream = new FileInputStream(fileName);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            // Copies in 8 KB chunks until read returns -1 at end of stream; the finally block
            // closes the input even if a read throws.
            while ((bytesRead = inputStream.read(buffer)) != -1) 
            {
            	output.write(buffer, 0, bytesRead);
            }
            } finally {
                inputStream.close();
            }
            
            byte[] bytes = output.toByteArray();
            encodedBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            
        }
        catch(IOException e){
        	// On any IOException the trace is printed and null is returned.
        	e.printStackTrace();
        }
        
        return encodedBase64;
    }
    
}
