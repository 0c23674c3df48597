/*
 * Computes MD5 digests of a whole file or of a string's UTF-8 bytes and turns both into lowercase
 * hex through one shared nibble table. Each path ends in toHexString, so a result is always 32
 * characters. A missing MD5 provider is rethrown as an unchecked exception.
 */
package com.galdeto.bbyclient.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * md5
 */
public final class MD5 {
  /**
   * Entry i is the hex character for nibble value i, so any value 0..15 indexes its digit
   * directly.
   */
  private static final char[] hexDigits = {
      '0',
      '1',
      '2',
      '3',
      '4',
      '5',
      '6',
      '7',
      '8',
      '9',
      'a',
      'b',
      'c',
      'd',
      'e',
      'f'
  };
  
  private MD5() {
    
  }
  
  public static String toHexString(byte[] bytes) {
    // A null array gives an empty string instead of throwing.
    if(bytes == null) return "";
    
    StringBuilder builder = new StringBuilder(bytes.length * 2);
    for(byte b : bytes) {
      // The mask removes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0xF is 10,
      // giving 'a'; the low nibble 0xB then gives 'b'.
      builder.append(hexDigits[((b >> 4) & 0xF)]);
      builder.append(hexDigits[(b & 0xF)]);
    }
    
    return builder.toString();
  }
  
  public static String md5(File file) throws IOException {
    FileInputStream fileInputStream = null;
    FileChannel fileChannel = null;
    
    try {
      final MessageDigest digest = MessageDigest.getInstance("MD5");
      fileInputStream = new FileInputStream(file);
      fileChannel = fileInputStream.getChannel();
      // Maps the file read-only from offset 0 to its current length, so the digest reads it in one
      // update without copying it into a heap array.
      final MappedByteBuffer byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
      digest.update(byteBuffer);
      
      return toHexString(digest.digest());
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    } finally {
      IOUtil.closeQuietly(fileInputStream);
      IOUtil.closeQuietly(fileChannel);
    }
  }
  
  //MD5加密
  public static String md5(String string){
	  
	  String md5Txt = "";
	  
	  try {
		// Fixing the charset at UTF-8 makes the same text hash the same whatever the default
		// charset; a null string throws NullPointerException here.
		byte[] digestBytes = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		md5Txt = toHexString(digestBytes);
	} catch (NoSuchAlgorithmException e) {
		throw new RuntimeException(e);
	} catch (UnsupportedEncodingException ue) {
		throw new RuntimeException(ue);
	}
	  
	  return md5Txt;
  }
}
