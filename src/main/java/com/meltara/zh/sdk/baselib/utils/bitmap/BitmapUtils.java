/*
 * Static helpers that decode images from content URIs, file URIs or plain paths into downscaled
 * bitmaps or JPEG/PNG byte arrays, and rotate them. Most decoders run two passes. A bounds-only
 * decode (decodeBitmapOptionsInfo or an inJustDecodeBounds option) reads the size, a sample factor
 * is derived from it, and then the source is opened again for the real decode. Where the content
 * resolver cannot open a source, several methods retry by treating the URI string as a file path.
 * Some helpers recycle the bitmap they are given, so callers must not reuse an input after passing
 * it in.
 */
package com.meltara.zh.sdk.baselib.utils.bitmap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils
{
	/**
	 * Byte-length threshold of 250,000 used by loadBitmap: encoded data longer than this is
	 * decoded with a sample size above 1.
	 */
	private static final long DEFAULT_MAX_BM_SIZE = 0x3D090;

	public BitmapUtils()
	{
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and recycles it, so the caller must not use the
	 * bitmap afterwards; any exception yields null.
	 */
	public static byte[] getPortraitByteArray(Bitmap bitmap)
	{
		byte data[];
		try
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, outputStream);
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			// Read after recycle, which is fine because the encoded bytes already sit in the
			// stream.
			data = outputStream.toByteArray();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * Shorthand for getResizedImageData with quality 100 and an 800x800 bound.
	 */
	public static byte[] getImageDataByUri(Uri uri, Context context)
	{
		return getResizedImageData(context, uri, 100, 800, 800);
	}

	public static byte[] getResizedImageData(Context context, Uri uri, int quality, int requestedWidth, int requestedHeight)
	{
		BitmapFactory.Options options = decodeBitmapOptionsInfo(context, uri);
		if (options == null)
			return null;
		int width = options.outWidth;
		int height = options.outHeight;
		int factor = 1;
		// Doubles the factor until both sides fit, so it stays a power of two; 3000x2000 against
		// 800x800 goes 1, 2, 4 and stops at 750x500.
		while(width / factor > requestedWidth || height / factor > requestedHeight)
		{
			factor *= 2;
		}

		// Fresh options are used because the bounds options still have inJustDecodeBounds set,
		// which would make the decode return no pixels.
		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = factor;

		InputStream inputStream = null;
		try
		{
			inputStream = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options2);
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// If the decode returned null this call throws, and the empty catch below moves on to
			// the file-path fallback.
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, quality,
					outputStream);
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			return outputStream.toByteArray();
		}
		catch (Exception ex)
		{
		}
		finally 
		{
        	if (inputStream != null)
        	{
        		try
				{
					inputStream.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        }
		// fall back to treating the uri string as a file path
		try{
			// Second attempt for sources the resolver could not decode: the raw URI string is
			// opened as a plain file path with the same sample size.
			inputStream = new FileInputStream(new File(uri.toString()));
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null,options2);
			if (bitmap == null)
				return null;
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, quality,
					outputStream);
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
			return outputStream.toByteArray();
		}catch (Exception ex2)
		{
			ex2.printStackTrace();
		}
		finally 
		{
        	if (inputStream != null)
        	{
        		try
				{
					inputStream.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        }
		return null;
	}

	/**
	 * Returns options holding only outWidth and outHeight, or null when neither route finds the
	 * image. The resolver is tried first; if that stream cannot be opened, the path comes from the
	 * MediaStore DATA column, or else from the URI string with its file prefix stripped.
	 */
	public static BitmapFactory.Options decodeBitmapOptionsInfo(Context context, Uri uri)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		Cursor cursor = null;
		InputStream inputStream = null;
		try
		{
			inputStream = context.getContentResolver().openInputStream(uri);
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(inputStream, null, options);
			// Returning from inside the try still runs the finally, so the resolver stream is
			// closed before the caller sees the options.
			return options;
		}
		catch (FileNotFoundException e)
		{
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		try
		{
			String path = uri.toString();
			// The MediaStore DATA column of the query result is read as the absolute path.
			cursor = context.getContentResolver().query(uri, null, null, null, null);

			if (cursor != null && cursor.moveToFirst())
			{
				// 绝对路径
				int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// A missing DATA column gives a null path, which ends the method with null below.
				path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
			}
			else
			// 判断是否是file:///开头
			{
				if (path.indexOf("file:///mnt") > -1)
				{
					path = path.substring(11);
				}
				else if (path.indexOf("file://") > -1)
				{
					path = path.substring(7);
				}
			}

			if (path == null)
			{
				return null;
			}

			inputStream = new FileInputStream(new File(path));
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			BitmapFactory.decodeStream(inputStream, null, options);
		}
		catch (FileNotFoundException e)
		{
			// An unreadable file path means no size can be reported, so callers get null and stop.
			return null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException ioExceptionInputStream)
				{
					// ignore the stream close exception.
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return options;
	}

	/**
	 * Options for compact decoding: RGB_565 stores two bytes per pixel instead of four, with no
	 * alpha channel.
	 */
	public static BitmapFactory.Options getBitmapOptions()
	{
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	public static String getFileName(Context context,String fileName)
	{
		Cursor cursor = null;
		File fileTmp = null;
		try
		{
			if ("content".equals(Uri.parse(fileName).getScheme()))
			{
				cursor = context.getContentResolver().query(Uri.parse(fileName),
						new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);

				// Assumes the query found a row; the cursor is closed in finally whatever happens.
				cursor.moveToFirst();

				fileTmp = new File(cursor.getString(column_index));
			}
			else if ("file".equals(Uri.parse(fileName).getScheme()))
			{
				fileTmp = new File(Uri.parse(fileName).getPath());
			}
			else
				fileTmp = new File(fileName);
			return fileTmp.getName();
		} 
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Decodes encoded bytes as RGB_565, sampling by data length rather than pixel size; empty or
	 * null input gives null.
	 */
	public static Bitmap loadBitmap(byte[] wholeBitmapData)
	{
		if (wholeBitmapData == null || wholeBitmapData.length == 0)
		{
			return null;
		}
		Bitmap bitmap = null;
		long lLength = wholeBitmapData.length;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		if (lLength > DEFAULT_MAX_BM_SIZE)
		{
			// Uses whole-number long division before the square root: 1,000,000 bytes gives 4,
			// then 2, and 600,000 bytes gives 2, then ceil(1.41) is 2.
			options.inSampleSize = (int) Math.ceil(Math.sqrt(lLength / DEFAULT_MAX_BM_SIZE));
			try
			{
				bitmap = BitmapFactory.decodeByteArray(wholeBitmapData, 0, wholeBitmapData.length, options);
			}
			catch (Exception ex1)
			{

			}
		}
		else
		{
			bitmap = BitmapFactory.decodeByteArray(wholeBitmapData, 0, wholeBitmapData.length, options);
		}
		return bitmap;
	}

	/**
	 * Decodes a file with an integer sample size taken from the ratio of its longer side to the
	 * matching bound, with no rounding to a power of two.
	 */
	public static Bitmap getImage(String srcPath, float fWidth,float fHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// read only the image bounds first
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		int iSampleSize = 1;
		// Only the longer side sets the sample. A square image uses its width, and 4000x3000
		// against fWidth 1000 gives 4.
		if (opts.outWidth >= opts.outHeight && opts.outWidth > fWidth)
		{
			iSampleSize = (int) (opts.outWidth / fWidth);
		}
		else if (opts.outWidth < opts.outHeight && opts.outHeight > fHeight)
		{
			iSampleSize = (int) (opts.outHeight / fHeight);
		}
		// Keeps the sample at least 1 whatever ratio was computed.
		if (iSampleSize <= 0)
		{
			iSampleSize = 1;
		}
		opts.inSampleSize = iSampleSize;
		return BitmapFactory.decodeFile(srcPath, opts);
	}
	
	/**
	 * Rotates about the centre into a new bitmap. Unlike rotateImageSafe it never recycles the
	 * input, and on OutOfMemoryError it returns the input unrotated.
	 */
	public static Bitmap rotateImage(int angle, Bitmap bitmap) {  
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);  
        try{
        	Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
                    bitmap.getHeight(), matrix, true);  
        	return resizedBitmap;  
        }catch(OutOfMemoryError ex){
        	return bitmap;
        }
    } 
	
	public static byte[] getCompressedImage(Context context, String path,int compressedSize)
	{
		return getCompressedImage(context, "content".equals(Uri.parse(path)
				.getScheme())?Uri.parse(path):("file".equals(Uri.parse(path)
						.getScheme())?Uri.parse(path):Uri.fromFile(new File(path))), compressedSize);
	}
	
	/**
	 * Decodes at full size, rotates, then encodes JPEG at quality 100 through
	 * getPortraitByteArray, which recycles the rotated bitmap.
	 */
	public static byte[] getRotateImage(String srcImgPath, int rotate)
	{
		Bitmap bitmap = BitmapFactory.decodeFile(srcImgPath);
		if (bitmap == null)
			return null;
		// safe rotate to avoid OOM
		bitmap = rotateImageSafe(bitmap, rotate);
		return getPortraitByteArray(bitmap);
	}
	
	public static byte[] getCompressedImage(Context context, String path,int compressedSize, int rotate)
	{
		return getCompressedImage(context, "content".equals(Uri.parse(path)
				.getScheme())?Uri.parse(path):("file".equals(Uri.parse(path)
						.getScheme())?Uri.parse(path):Uri.fromFile(new File(path))), compressedSize, rotate);
	}
		
	/**
	 * Produces a JPEG at quality 70 whose pixel count is near targetBytes, which the code treats
	 * as a pixel budget (800,000 when zero). The lock on the class makes this and the rotating
	 * overload run one at a time.
	 */
	public static byte[] getCompressedImage(Context context,Uri source,int targetBytes)
	{
		synchronized (BitmapUtils.class)
		{
			int targetSize = targetBytes == 0?800000:targetBytes;

			ByteArrayOutputStream bs = null;
			InputStream input = null;
			Uri sourceUri = source;
			try
			{
				String sourceStr =sourceUri.toString();
				// A string with no "://" after its first character is taken as a plain file path.
				if(sourceStr.indexOf("://")<=0)
				{
					sourceUri = Uri.fromFile(new File(sourceStr));
				}

				input = context.getContentResolver().openInputStream(sourceUri); 

				// set inJustDecodeBounds = true to read only the image size
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(input, null, option);
				// The bounds pass has consumed the stream, so it is closed here and opened again
				// before the real decode.
				input.close();
				
				// find the smallest scale that brings the pixel count under the target size
				int scale = 1;
				while (true) {
					// Finds the smallest integer scale whose squared value divides the pixel count
					// under the target: 4000x3000 is 12,000,000 pixels, so scale reaches 4
					// (750,000 pixels).
					if ((double)(option.outWidth * option.outHeight) * (1 / Math.pow(scale, 2)) > targetSize) {
						scale++;
					} else {
						break;
					}
				}
				
				input = context.getContentResolver().openInputStream(sourceUri); 
				Bitmap bmp = null;
				byte[] bytes = null;
				//生成缩略图
				if(scale <= 1){
					BitmapFactory.Options opii = new BitmapFactory.Options();
					opii.inSampleSize = 1;
					bmp = BitmapFactory.decodeStream(input,null,opii);
					bs = new ByteArrayOutputStream();
					bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, bs);
					bmp.recycle();
					bytes = bs.toByteArray();
					
					System.gc();
				}else{
					 
					// Samples one step less than the computed scale, so the decoded bitmap is
					// still at least as large as the target; createScaledBitmap then shrinks it
					// exactly.
					int iSample = scale - 1 ;
					 BitmapFactory.Options opii = new BitmapFactory.Options();
					 opii.inSampleSize = iSample;
					bmp = BitmapFactory.decodeStream(input,null,opii);
					
					int nBmHeight = bmp.getHeight();
					int nBmWidth = bmp.getWidth();
					double fScale = 0;
					Bitmap btemp;
					
					fScale = (double)nBmWidth / (double)nBmHeight;
	
					// Solves width*height = target with the aspect kept: for 4:3 the height is
					// sqrt(800000 / 1.333), about 774, and the width about 1032.
					double fHeight = Math.sqrt(targetSize / fScale);
					fScale = fHeight / nBmHeight;
	
					btemp = Bitmap.createScaledBitmap(bmp, (int) (nBmWidth * fScale),(int) fHeight, true);
					bs = new ByteArrayOutputStream();
					btemp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, bs);
					btemp.recycle();
					bytes = bs.toByteArray();
					
					System.gc();
				}					
				input.close();
				return bytes;
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try 
				{
					if(bs != null)
					{
						bs.close();
					}
				} catch (IOException e) {}
				try {
					if(input != null)
					{
						input.close();
					}
				} catch (IOException e) {}
			}
			return null; 
		}
	}
	
    /**
     * Rotates the bitmap, returning the original one if memory runs out.
     * @param bitmap the bitmap to rotate
     * @param angle rotation in degrees
     * @return the rotated bitmap, or the original one
     */
	private static Bitmap rotateImageSafe(Bitmap bitmap, int angle)
    {  
		if (angle == 0)
			return bitmap;
		Matrix matrix = new Matrix();
        matrix.setRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);  
        Bitmap resizedBitmap = null;  
        try
        {
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  
                    bitmap.getHeight(), matrix, true);  
        }
        catch (OutOfMemoryError ex)  
        {  
            return bitmap;  
        }
        bitmap.recycle();
        return resizedBitmap;  
    }

	/**
	 * Same pipeline as the three-argument overload, with the decoded or scaled bitmap rotated
	 * before it is encoded.
	 */
	public static byte[] getCompressedImage(Context context,Uri source,int targetBytes, int rotate)
	{
		synchronized (BitmapUtils.class)
		{
			int targetSize = targetBytes == 0?800000:targetBytes;

			ByteArrayOutputStream bs = null;
			InputStream input = null;
			Uri sourceUri = source;
			try
			{
				String sourceStr =sourceUri.toString();
				if(sourceStr.indexOf("://")<=0)
				{
					sourceUri = Uri.fromFile(new File(sourceStr));
				}

				input = context.getContentResolver().openInputStream(sourceUri); 

				// set inJustDecodeBounds = true to read only the image size
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(input, null, option);
				input.close();
				
				// find the smallest scale that brings the pixel count under the target size
				int scale = 1;
				while (true) {
					if ((double)(option.outWidth * option.outHeight) * (1 / Math.pow(scale, 2)) > targetSize) {
						scale++;
					} else {
						break;
					}
				}
				
				input = context.getContentResolver().openInputStream(sourceUri); 
				Bitmap bmp = null;
				byte[] bytes = null;
				//生成缩略图
				if(scale <= 1){
					BitmapFactory.Options opii = new BitmapFactory.Options();
					opii.inSampleSize = 1;
					bmp = BitmapFactory.decodeStream(input,null,opii);
					//bmp如果包含图片的话，可能角度不对
					bmp = rotateImageSafe(bmp, rotate);
					bs = new ByteArrayOutputStream();
					bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, bs);
					bmp.recycle();
					bytes = bs.toByteArray();
					
					System.gc();
				}else{
					 
					int iSample = scale - 1 ;
					 BitmapFactory.Options opii = new BitmapFactory.Options();
					 opii.inSampleSize = iSample;
					bmp = BitmapFactory.decodeStream(input,null,opii);
					
					int nBmHeight = bmp.getHeight();
					int nBmWidth = bmp.getWidth();
					double fScale = 0;
					Bitmap btemp;
					
					fScale = (double)nBmWidth / (double)nBmHeight;
	
					double fHeight = Math.sqrt(targetSize / fScale);
					fScale = fHeight / nBmHeight;
	
					btemp = Bitmap.createScaledBitmap(bmp, (int) (nBmWidth * fScale),(int) fHeight, true);
					
					//bitmap  旋转
					btemp = rotateImageSafe(btemp, rotate);
					
					bs = new ByteArrayOutputStream();
					btemp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, bs);
					btemp.recycle();
					bytes = bs.toByteArray();
					
					System.gc();
				}					
				input.close();
				return bytes;
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try 
				{
					if(bs != null)
					{
						bs.close();
					}
				} catch (IOException e) {}
				try {
					if(input != null)
					{
						input.close();
					}
				} catch (IOException e) {}
			}
			return null; 
		}
	}

	/**
	 * Decodes a bitmap with a sample from the shorter side minus one: 4000x3000 against 1000x1000
	 * gives 3000/1000 - 1 = 2. Unlike getResizedBitmap it opens the resolver stream first, then
	 * falls back to the raw URI string as a file path.
	 */
	public static Bitmap getAlbumResizedImageData(Context context, Uri uri, int quality, int requestedWidth, int requestedHeight)
	{
		BitmapFactory.Options options = decodeBitmapOptionsInfo(context, uri);
		if (options == null)
			return null;
		int width = options.outWidth;
		int height = options.outHeight;
		int factor = 1;
		if(width > height){
			factor = height/requestedHeight - 1;
		}else{
			factor = width/requestedWidth - 1;
		}

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = factor;

		InputStream inputStream = null;
		try
		{
			inputStream = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(inputStream, null, options2);
		}
		catch (Exception ex1)
		{
		}
		finally 
		{
        	if (inputStream != null)
        	{
        		try
				{
					inputStream.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        }
		// fall back to treating the uri string as a file path
		try{
			inputStream = new FileInputStream(new File(uri.toString()));
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null,options2);
			if (bitmap == null)
				return null;
			else 
				return bitmap;
		}catch (Exception ex2)
		{
			ex2.printStackTrace();
		}
		finally 
		{
        	if (inputStream != null)
        	{
        		try
				{
					inputStream.close();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
        	}
        }
		return null;
	}
	
	/**
	 * Reuses the bounds options for the real decode with a power-of-two sample chosen as in
	 * getResizedImageData. It reads through decodeFile on the URI string, so only a plain path
	 * string decodes here.
	 */
	public static Bitmap getResizedBitmap(Context context, Uri uri, int quality, int requestedWidth, int requestedHeight)
	{
		BitmapFactory.Options opts = decodeBitmapOptionsInfo(context, uri);
		if (opts == null)
			return null;
		int width = opts.outWidth;
		int height = opts.outHeight;
		int factor = 1;
		while(width / factor > requestedWidth || height / factor > requestedHeight)
		{
			factor *= 2;
		}
		// Must be cleared because the bounds pass left it set, which would make decodeFile return
		// no pixels.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = factor;
		Bitmap bitmap;
		try
		{
			bitmap = BitmapFactory.decodeFile(uri.toString(), opts);
		} catch (Exception ex)
		{
			return null;
		}
		if (bitmap == null)
		{
			return null;
		}
		return bitmap;
	}
	
	/**
	 * Loads a downscaled bitmap and rotates it by angle for display; any exception leaves the
	 * result null.
	 */
	public static Bitmap getOrientationImageForShow(Context context,String path,int imageViewWidthDip,int imageViewHeightDip,boolean needResized,int quality,int angle)
	{
		Bitmap bitmap = null;
		try
		{
			Bitmap bp = getResizedBitmap(context,Uri.parse(path),quality,imageViewWidthDip,imageViewHeightDip);
			bitmap = rotaingImageView(angle, bp);
			// Frees the unrotated bitmap when the rotation produced a new instance.
			if (bp != bitmap)
				bp.recycle();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; any other value, and any read
	 * failure, gives 0.
	 */
	public static int readPictureDegree(String path)
	{  
		int degree  = 0;  
		try 
		{  
			ExifInterface exifInterface = new ExifInterface(path);  
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) 
			{
				case ExifInterface.ORIENTATION_ROTATE_90:  
					degree = 90;  
					break;
	
				case ExifInterface.ORIENTATION_ROTATE_180:  
					degree = 180;  
					break;   
	
				case ExifInterface.ORIENTATION_ROTATE_270:  
					degree = 270;  
					break;
			}
		} 
		catch (IOException e) 
		{
		}
		return degree;  
	}
	  
	/**
	 * Rotates about the origin into a new bitmap and recycles the input whenever a different
	 * bitmap comes back, including null on failure, so the input must not be used afterwards.
	 */
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) 
	{
		if(bitmap == null)
			return null;
		//旋转图片 动作   
		Matrix matrix = new Matrix();;  
		matrix.postRotate(angle);  
		// 创建新的图片   
		Bitmap resizedBitmap = null;
		try
		{
			resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);  
		} catch (Exception ex)
		{
			resizedBitmap = null;
		}
		// When createBitmap returns the same instance, the input is the result and must stay
		// alive.
		if(resizedBitmap != bitmap && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
		return resizedBitmap;  
	}
}
