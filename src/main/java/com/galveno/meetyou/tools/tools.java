/*
 * Converts images between Base64 strings, byte arrays and bitmaps.
 */
package com.galveno.meetyou.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import org.kobjects.base64.Base64;

public class tools
{
	/**
	 * Null input returns null. A decoding failure is printed and then rethrown to the caller.
	 */
	public static byte[] GenerateImage(String imgStr) throws Exception
	{   //对字节数组字符串进行Base64解码并生成图片
		if (imgStr == null) //图像数据为空
			return null;
		byte[] b=null;
		Base64 decoder = new Base64();
		try
		{   //Base64解码
			b = decoder.decode(imgStr);
			for(int i=0;i<b.length;++i)
			{
				if(b[i]<0)
				{//调整异常数据
					b[i]+=256;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return b;
	}

	public static String GetImageStr(byte[] bs)
	{   //将图片字节数组进行Base64编码处理
		if(bs==null)
			return null;
		
		Base64 encoder = new Base64();

		// Null input returned null above, so this always encodes a real array.
		return  encoder.encode(bs);//返回Base64编码过的字节数组字符串
	}

	/**
	 * The bitmap is compressed to PNG and then encoded by the byte-array overload, so a null
	 * bitmap gives null.
	 */
	public static String GetImageStr(Bitmap photo){
		if(photo==null)
			return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return GetImageStr(baos.toByteArray());
	}
	/**
	 * Decodes bytes into a bitmap. Null, empty or undecodable input gives null, and any exception
	 * is swallowed.
	 */
	public static Bitmap BmpToBytes( byte[] bs) {
		Bitmap bitmap = null;
		if (bs != null) {
			try {
				// 不为空
				if (bs.length != 0) {
					bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
				}
			} catch (Exception ex) {
			}
		}
		return bitmap;
	}
}
