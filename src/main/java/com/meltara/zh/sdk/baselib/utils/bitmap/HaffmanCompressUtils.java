/*
 * Shrinks an image read through the content resolver so its pixel count stays at or below a
 * target, rotates it, and encodes it as JPEG. A target of zero becomes 800000. Both public methods
 * follow the same path: decode only the bounds, pick a sample divisor, reopen the stream to decode
 * with it, then rescale to exact dimensions derived from the target. compresseAndSaveImage hands
 * the result to BitmapCompressUtils.compress with a caller-given path. getCompressedImage returns
 * bytes, going through a temporary file when rescaling. rotateImageSafe is shared by both.
 */
package com.meltara.zh.sdk.baselib.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;

import com.meltara.zh.sdk.baselib.utils.android.SdcardUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description: Bitmap压缩处理
 */
public class HaffmanCompressUtils {
    /**
     * Returns silently on a null context or empty paths; rotation is in degrees.
     */
    public static void compresseAndSaveImage(Context context, String imgPath, String filePath, int newPixel, int rotation) {
        if (context == null || TextUtils.isEmpty(imgPath) || TextUtils.isEmpty(filePath)) {
            return;
        }

        // The divisor i counts upward until width*height/i² fits the target.
        int i = 1;
        InputStream in = null;
        try {
            int picwith = 0;
            int picheight = 0;
            Uri contentUri = Uri.fromFile(new File(imgPath));
            if (newPixel == 0) {
                newPixel = 800000;
            }

            in = context.getContentResolver().openInputStream(contentUri);

            // 使用decode方法就可以
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            // inJustDecodeBounds=true来避免在内存中生成
            onlyBoundsOptions.inJustDecodeBounds = true;
            // The bounds-only decode consumes the stream, which is why it is closed and opened
            // again before the real decode.
            BitmapFactory.decodeStream(in, null, onlyBoundsOptions);
            //关闭输入流
            in.close();

            // 计算缩放的比例，直到像素数不超过目标像素
            while (1 * onlyBoundsOptions.outWidth * onlyBoundsOptions.outHeight * (1 / Math.pow(i, 2)) > newPixel) {
                // Example: 4000x3000 is 12,000,000 pixels; i=2 gives 3,000,000, i=3 gives
                // 1,333,333, i=4 gives 750,000 ≤ 800000, so the loop stops at 4.
                i++;
            }
            in = context.getContentResolver().openInputStream(contentUri);
            //进行合适的缩放
            if (i <= 1) {
                // When the image already fits, it is rotated and written at quality 50.
                BitmapFactory.Options noBoundsOptions = new BitmapFactory.Options();
                // i still equal to 1 means the image already fits, so it is decoded at full size.
                noBoundsOptions.inSampleSize = 1;
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, noBoundsOptions);
                bitmap = rotateImageSafe(bitmap, rotation);
                BitmapCompressUtils.compress(bitmap, filePath, 50);
                bitmap.recycle();
            } else {
                //通过一次独立的缩放变成合适的值
                i--;
                BitmapFactory.Options noBoundsOptions = new BitmapFactory.Options();
                // i was stepped back by one, so the decoded image is at or above the target and
                // the exact resize below only shrinks it; in the example i=4 becomes inSampleSize
                // 3.
                noBoundsOptions.inSampleSize = i;
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, noBoundsOptions);
                picwith = bitmap.getWidth();
                picheight = bitmap.getHeight();
                double sw = picwith;

                double sh = picheight;

                //对宽高做一次因子分解，目标像素除以宽高比之后取平方根，就得到了高度
                double woodfactor = Math.sqrt(newPixel / (sw / sh));

                //最终的宽度就可以根据比例算出来
                double paper = woodfactor / sh * sw;

                // The height is sqrt(target / aspect) and the width follows from the aspect ratio.
                // Example: a 2000x1500 decode has aspect 1.333; sqrt(800000/1.333)=774.6 and
                // 774.6/1500*2000=1032.8, truncated to 1032x774 = 798,768 pixels.
                Bitmap bt = Bitmap.createScaledBitmap(bitmap, (int) paper, (int) woodfactor, true);


                // rotateImageSafe recycles bt when it rotates successfully.
                BitmapCompressUtils.compress(rotateImageSafe(bt, rotation), filePath, 70);
            }

            //关闭输入流
            in.close();
        } catch (IOException e) {
            // An IOException is printed and any other exception is ignored, so the caller gets no
            // signal that nothing was written.
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            // The stream is closed here on every path, including after an exception.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    public static byte[] getCompressedImage(Context context, Uri imgUri, int newPixel, int rotation) {
        // The class lock serializes calls, so two calls never work on a timestamp-named temporary
        // file at the same time.
        synchronized (HaffmanCompressUtils.class) {
            String strpath = SdcardUtils.getSDCardPathWithFileSeparators() + context.getPackageName() + File.separator + "image" + File.separator + System.currentTimeMillis() + ".jpg";

            if (newPixel == 0) {
                newPixel = 800000;
            }
            int i = 1;
            Bitmap bitmap;
            ByteArrayOutputStream baos = null;
            byte[] imgdatas = null;
            InputStream in = null;
            try {
                String pqpath = imgUri.toString();
                Uri u = null;
                if (pqpath.indexOf("://") > 0) {
                    u = imgUri;
                } else {
                    u = Uri.fromFile(new File(pqpath));
                }

                in = context.getContentResolver().openInputStream(u);

                // 使用decode方法就可以
                BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                // inJustDecodeBounds=true来避免在内存中生成
                onlyBoundsOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(in, null, onlyBoundsOptions);
                //关闭输入流
                in.close();

                // 计算缩放的比例，直到像素数不超过目标像素
                while (1 * onlyBoundsOptions.outWidth * onlyBoundsOptions.outHeight * (1 / Math.pow(i, 2)) > newPixel) {
                    i++;
                }
                in = context.getContentResolver().openInputStream(u);
                //进行合适的缩放
                if (i <= 1) {
                    BitmapFactory.Options noBoundsOptions = new BitmapFactory.Options();
                    noBoundsOptions.inSampleSize = 1;
                    bitmap = BitmapFactory.decodeStream(in, null, noBoundsOptions);
                    bitmap = rotateImageSafe(bitmap, rotation);
                    // 以质量70压缩到ByteArrayOutputStream
                    baos = new ByteArrayOutputStream();
                    // An image that already fits is encoded straight into memory at quality 70,
                    // with no temporary file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                    bitmap.recycle();
                    imgdatas = baos.toByteArray();
                    System.gc();
                } else {
                    //通过一次独立的缩放变成合适的值
                    i--;
                    BitmapFactory.Options noBoundsOptions = new BitmapFactory.Options();
                    noBoundsOptions.inSampleSize = i;
                    bitmap = BitmapFactory.decodeStream(in, null, noBoundsOptions);
                    int picwith = bitmap.getWidth();
                    int picheight = bitmap.getHeight();

                    double sw = picwith;

                    double sh = picheight;

                    //对宽高做一次因子分解，目标像素除以宽高比之后取平方根，就得到了高度
                    double woodfactor = Math.sqrt(newPixel / (sw / sh));

                    //最终的宽度就可以根据比例算出来
                    double paper = woodfactor / sh * sw;
                    Bitmap bt = Bitmap.createScaledBitmap(bitmap, (int) paper, (int) woodfactor, true);

                    // The scaled image is written to the temporary file at quality 80; the next
                    // lines read it back and re-encode it at quality 100 to get the returned
                    // bytes.
                    BitmapCompressUtils.compress(rotateImageSafe(bt, rotation), strpath, 80);

                    baos = new ByteArrayOutputStream();
                    bt = BitmapFactory.decodeFile(strpath);
                    bt.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    imgdatas = baos.toByteArray();
                    // 删除临时文件
                    File file = new File(strpath);
                    if (file.exists()) {
                        // The temporary file is removed once its bytes have been captured.
                        file.delete();
                    }

                    System.gc();
                }
                //关闭输入流
                in.close();
                // The finally block below still runs after this return and closes both streams.
                return imgdatas;
            } catch (IOException e) {
            } catch (Exception e) {
            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
            // This is reached only when an exception was caught, so null means failure.
            return null;
        }
    }

    /**
     * Rotates about the bitmap's centre. On success it recycles the input, so callers must use
     * only the returned bitmap. On OutOfMemoryError it returns the unrotated input unchanged. A
     * rotation of zero returns the same object.
     */
    private static Bitmap rotateImageSafe(Bitmap bmp, int rotate) {
        if (rotate == 0) {
            return bmp;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotate, bmp.getWidth() / 2, bmp.getHeight() / 2);
        try {
            Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    matrix, true);
            bmp.recycle();
            return bmp2;
        } catch (OutOfMemoryError e) {
        }
        return bmp;
    }
}
