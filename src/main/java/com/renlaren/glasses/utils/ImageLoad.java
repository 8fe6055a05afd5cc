/*
 * Loads network images into ImageViews through three cache levels: a byte-sized LruCache, a
 * synchronized map of soft references that catches bitmaps evicted from it, and files in
 * defaultImgDir named by the last URL segment. loadImg checks memory and disk on the caller's
 * thread and shows a placeholder; otherwise AsyncImg downloads, writes the file, caches and then
 * displays the bitmap only if the view's tag still matches. setBusy suppresses display of finished
 * downloads, and setExternView supplies a view made visible whenever an image is shown.
 */
package com.renlaren.glasses.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.renlaren.glasses.db.GoodsData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/*******************
 * 加载网络图片, 有缓存
 **********************************/
public class ImageLoad {

	private static String TAG = "ImageLoad" ;
	public static final int TRIANGLE_SHAPE = 101 ;
	public static final int ROUND_SHAPE = 102 ;
	public static final int SQUARE_SHAPE=103 ; //正方形
	public static final int RECTANGLE_SHAPE =104 ; //长方形
	public static final int ROUND_RECTANGLE_SHAPE =105 ; //圆角长方形
	public static final int ROUND_SQUARE_SHAPE = 105;//圆角正方形

	public  final static String defaultImgDir = SDCardUtil.getStoragePath(File.separator+"."+"yanjing");
	private static int maxMemory = (int)Runtime.getRuntime().maxMemory();
	private static int memCacheSize =Math.round( Runtime.getRuntime().maxMemory()/4096);
	private boolean isDrawableBg = false ;  //默认设置图片; true : 设置成背景;
	private  LruCache<String,Bitmap> inercachBitmap ;
	private  Map<String, SoftReference<Bitmap>>  mSoftCache   ;
	private  Context  mContext;
	private boolean mBusy = false;
	private View topbar_layout;   // 显示图片时设为可见
	public ImageLoad(Context con ){
		mContext = con  ;
		ActivityManager osManager=(ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		int memClass =osManager.getMemoryClass();
		// Multiplying before dividing keeps precision: a memory class of 48 MB gives 1048576*48/6
		// = 8388608 bytes.
		int cacheSize = 1024*1024 *memClass/6;
		YokaLog.d(TAG, "ImageLoad(Context con)==memClass is "+memClass+",cacheSize is "+cacheSize);
		// Download tasks and the UI thread both read and write the soft map.
		mSoftCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		inercachBitmap = new LruCache<String, Bitmap>(cacheSize){
				
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Size in bytes, matching cacheSize's unit; a 100x100 ARGB_8888 bitmap has 400
					// row bytes, so it counts 40000.
					return value == null ? 0 : value.getRowBytes()*value.getHeight();
				}
				
				@Override
				protected void entryRemoved(boolean evicted, String key,
						Bitmap oldValue, Bitmap newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);
					// Only evictions, including those from evictAll, move into the soft map; a
					// replaced value is dropped.
					if(evicted){
						SoftReference<Bitmap> sreference = new SoftReference<Bitmap>(oldValue);
						mSoftCache.put(key, sreference);
					}
				}
		} ;
	}

	public void setDrawableBg(boolean flag){
		this.isDrawableBg = flag ;

	}

	public void setBusy(boolean flag){
		mBusy = flag;
	}

	/**
	 *  加载图片
	 * @param img
	 * @param defaultImgId
	 * @param url
	 */
	public void loadImg(ImageView img,  String url,int defaultImgId){
		// The prefixed URL is the cache key, the view's tag and the source of the local file name.
		url = GoodsData.cdn_domain+url;
		Bitmap bitmap = getBitmapFromInnercach(url);
		// The tag is set before any display so a recycled view reused for another URL ignores late
		// results for this one.
		img.setTag(url); 	
		if(bitmap != null){
			displayImg(img,url, bitmap);
		}else{
			if(defaultImgId > 0){
				if(isDrawableBg){
					img.setBackgroundResource(defaultImgId);
				}else{
					img.setImageResource(defaultImgId);
				}
			}
			YokaLog.d(TAG, "下载图片==url is "+url);
			new AsyncImg(img, url).execute();
		}


	}

	/**根据图片url 地址   获取图片
	 * @param url
	 * @return Bitmap
	 */
	private static Bitmap getBitmapByUrl(String url){
		Bitmap bitmap = null ;
		if(StringUtil.checkStr(url)){
			// Only the last path segment names the file, e.g. "/img/12.jpg" maps to
			// defaultImgDir/12.jpg, so URLs ending alike share one file.
			String localImg =defaultImgDir+File.separator+url.substring(url.lastIndexOf("/")+1);
			File file = new File(localImg);
			if(file.exists()){
				try{
					bitmap =  BitmapFactory.decodeFile(localImg);
				}catch (OutOfMemoryError broomErr) {
					broomErr.printStackTrace();
				}
				// An existing file that fails to decode yields null without trying the network.
				return bitmap ;

			}else{
				bitmap = getInStream(url);
			}
		}

		return bitmap ;

	}

	private static  Bitmap getInStream(String imgurl){
		URL url = null;
		HttpURLConnection conn = null;
		Bitmap map = null ;
		try {
			url = new URL(imgurl);
			conn = (HttpURLConnection) url.openConnection();
			// Asking for no compression keeps the reported length equal to the bytes read, which
			// getBitmapByStream compares.
			conn.setRequestProperty("Accept-Encoding","identity");

			int statuCode = conn.getResponseCode();
			int contentLen = conn.getContentLength();
			if(HttpURLConnection.HTTP_OK == statuCode) {
			try{	
				map = getBitmapByStream( conn.getInputStream(),contentLen);			
			}catch(OutOfMemoryError err){

			}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map ;
	}



	/*保存图片*/
	private static void saveBitmap(String url,Bitmap bitmap){
		if(StringUtil.checkStr(url)){
			String localImgName = url.substring(url.lastIndexOf("/")+1);
			// The text after the last dot picks the format: exactly "png" saves PNG, anything else
			// JPEG, so "12.PNG" is written as JPEG.
			String suffImgePanma = localImgName.substring(localImgName.lastIndexOf(".")+1);
			/*保存网络图片*/
			FileOutputStream fos;
			try {
				File file = new File(defaultImgDir,localImgName);
				// An existing file is never overwritten.
				if(!file.exists()){
					fos = new FileOutputStream(file);
					if(suffImgePanma != null && suffImgePanma.trim().equals("png")){
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					}else{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}	
					fos.flush();
					fos.close();	
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}



	}


	private static Bitmap getBitmapByStream(InputStream inputStream ,int contentLen){
		Bitmap bitmap= null ;
		try {		
			byte[] byteArray = StreamUtil.readStream(inputStream);
			inputStream .close();
			// Decoding happens only if the byte count equals Content-Length; an unknown length
			// (-1) never matches, so such responses yield null.
			if(contentLen == byteArray.length){
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap ;
	}


	/**显示图片
	 * @param img
	 * @param url
	 */
	private void displayImg(ImageView img, String url, Bitmap bitmap){
		if (topbar_layout != null) {
			topbar_layout.setVisibility(View.VISIBLE);
		}
		if(StringUtil.checkStr(url) && img != null && url.equals(img.getTag())){
			// Identity comparison: only the very String set as tag by the same loadImg call
			// passes, so a later call for an equal URL leaves display to its own task.
			if(url == (String)img.getTag()){ 
				if(isDrawableBg){
					img.setBackgroundDrawable( new BitmapDrawable(bitmap));
				}else{
					img.setImageBitmap(bitmap);
				}
			} 
		}
	}

	
	/**
	 * 添加到 内存cache 中
	 * @param url ： key
	 * @param bitmap : 图片
	 */
	private  void addBitmapTocach(String url ,  Bitmap bitmap){
		if(StringUtil.checkStr(url) && bitmap !=null && !bitmap.isRecycled()){
			// The lookup itself fills the LruCache from the soft map or disk, so bitmap is stored
			// only when no other copy was found.
			if(getBitmapFromInnercach(url) == null){								
				inercachBitmap.put(url, bitmap);
			}
		}

	}
	

	/**
	 * cache bitmap 中获取图片;
	 * @param url
	 * @return
	 */
	private Bitmap  getBitmapFromInnercach(String url){
		if(!StringUtil.checkStr(url)) return null;
		Bitmap bitmap = inercachBitmap.get(url);
		if(bitmap == null){
			SoftReference<Bitmap> softRef = mSoftCache.get(url);
			if(softRef != null && softRef.get() != null){
				bitmap = softRef.get();
				// A live soft reference is promoted back into the LruCache and removed from the
				// map; the put may evict other entries into it.
				inercachBitmap.put(url, bitmap);
				mSoftCache.remove(url);
			}else{
				// This disk decode runs on whatever thread calls, the UI thread when reached from
				// loadImg.
				if(isExist(url)){
					String locaImgpath = getLocalImgPath(url);
					File file = new File(locaImgpath);
					String path = file.getPath();
					try{
						bitmap = BitmapFactory.decodeFile(path);
						if(url != null && bitmap != null)
							inercachBitmap.put(url,bitmap);
					}catch(OutOfMemoryError  e){
						bitmap = null;
					}
				}
			}
		}

		return bitmap ;

	}

	public static boolean isExist(String netUrl){
		String localpath = getLocalImgPath(netUrl);
		if(!StringUtil.checkStr(localpath)) return false ;
		File file = new File(localpath);
		return file.exists();
	}

	public static String getLocalImgPath(String netUrl){
		if(!StringUtil.checkStr(netUrl) ) return null ;
		return defaultImgDir+File.separator+ netUrl.substring(netUrl.lastIndexOf("/")+1);

	}

	public  void  clearCachBitmap(){
		if(inercachBitmap.size() != 0){
			// The support LruCache reports evictAll removals as evictions, so entryRemoved moves
			// each entry into the soft map.
			inercachBitmap.evictAll();
		}

	}

	public  void clearDiskCachBitmap(){
		FileUtil.deleteFiles(defaultImgDir);
	}

	public void setExternView(View view){
		topbar_layout = view;
	}
	/**
	 * The URL is taken from the constructor, since execute is called without parameters.
	 */
	private class  AsyncImg extends AsyncTask<String, Integer, Bitmap >{
		ImageView mImg ;
		 String url ;
		 AsyncImg(ImageView img, String url){
			 this.mImg = img ;
			 this.url = url;
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = getBitmapByUrl(url);
			if(StringUtil.checkStr(url) && bitmap != null){			
				saveBitmap(url,bitmap);
				addBitmapTocach(url, bitmap);
			}
			
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if (result != null) {
				// While busy the result is not shown, but it was already saved and cached, so a
				// later loadImg finds it.
				if (mBusy) {
					return;
				} else {
					displayImg(mImg, url, result);
				}
			}
			cancel(true);
		}

	}

}
