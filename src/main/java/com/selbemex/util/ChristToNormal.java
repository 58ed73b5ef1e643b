/*
 * Downloads an APK in three parallel ranged HTTP requests into one preallocated file, resumes each
 * range from a per-thread text file, and prompts installation once every range is done. One shared
 * instance holds all state: downLoadFile picks the storage, sizes the file and starts the workers.
 * Each DownLoadThread writes its range, saves its absolute offset after every chunk and adds its
 * progress to theTaskComps. The last worker to finish sums that progress, records the result in
 * the "user" preferences and, on success, deletes the offset files and posts to handler, which
 * checks the APK and starts the install prompt.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.selbemex.ConstantValue;
import com.selbemex.manager.PromptManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description:多线程下载普通版安装包并引导安装的工具类
 */
public class ChristToNormal {
	private static ChristToNormal toNormal=null;
	private static SharedPreferences sp;
	public static final String TAG="ChristToNormal";
	/**
	 * Fixed number of workers; it is also the length of theTaskComps and infoFiles, which are
	 * indexed by thread id minus one.
	 */
	private final int THREAD_LOAD_COUNT=3;     
	/**下载的apk文件的大小*/
	private long apkSize;
	/**每条线程负责下载的块大小*/
	private int theTaskBlock=0;
	/**是否停止下载的标志*/
	private boolean stopFlag=false;
	/**是否是新的下载任务的标志*/
	private boolean isNewTask;
	private Activity act;
	/**线程正在运行的线程个数*/
	private int runingThreadCount;
	/**某个下载任务三条线程各自的完成长度(为下次线程继续下载提供开始下载的位置)*/
	private int[] theTaskComps=new int[THREAD_LOAD_COUNT];
	/**下载存储地址 0：SD卡  1机身内存*/
	private int type;
	/**临时下载信息文件*/
	private File[] infoFiles=new File[THREAD_LOAD_COUNT];
	/**下载文件的完整路径*/
	private String filePath;
	
	private ChristToNormal(Activity act) {
		this.act=act;
	}
	/**
	 * 获得该类对象的实例
	 */
	public static synchronized ChristToNormal getInstance(Activity act) {
		// The preferences are read only when the instance is first created, so every later call
		// reuses the same sp.
		if(toNormal==null) {
			toNormal=new ChristToNormal(act);
			sp=act.getSharedPreferences("user", Activity.MODE_PRIVATE);
		}
		//安装提示显示在当前的界面上，而不是第一次创建时的（可能已关闭的）界面
		toNormal.act=act;
		return toNormal;
	}
	/**
	 * 请求下载该文件
	 */
	public void downLoadFile(final String downLoadUrl,final Context ctx) {
		// Without Wi-Fi the call does nothing; stopFlag is cleared first so that an earlier stop()
		// does not end the new workers at once.
		if(NetUtil.isWIFIConnected(ctx)) {//如果WIFI网络可用则开启下载线程
			stopFlag=false;
			new Thread() {
				public void run() {
					try {
						RandomAccessFile rafAccessFile = null;
						int length;
						type=getApkFile(ctx);
						// When neither storage has room, nothing is downloaded and no worker
						// starts.
						if(-1==type) {
							//TODO 提示空间不足
						} else {
							
							//filePath:下载文件的完整路径
							if(type==0) {//SDCard 
								filePath =Environment.getExternalStorageDirectory()+"/"+getFileName(downLoadUrl);
								File apkFile=new File(filePath);
								// An existing APK file marks the download as a resume, so workers
								// keep their offset files; a missing file makes them delete any
								// stale offsets.
								if(apkFile.exists()) {
									isNewTask=false;
								}else {
									isNewTask=true;
								}
								// This handle is used only to size the file; mode rwd makes each
								// write reach storage synchronously.
								rafAccessFile=new RandomAccessFile(Environment.getExternalStorageDirectory()+"/"+getFileName(downLoadUrl), "rwd");
							}else{//phone Storage
								filePath=ctx.getFilesDir().getPath()+"/"+getFileName(downLoadUrl);
								File apkFile=new File(filePath);
								if(apkFile.exists()) {
									isNewTask=false;
								}else {
									isNewTask=true;
								}
								rafAccessFile = new RandomAccessFile(ctx.getFilesDir().getPath()+"/"+getFileName(downLoadUrl), "rwd");
							}
							URL url = new URL(downLoadUrl);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(5000);
							conn.setRequestMethod("GET");
							length = conn.getContentLength();
							// If the server reports no content length, no worker starts and the
							// call ends after closing the file.
							if (-1 != length) {
								apkSize=length;
								// Preallocating the full length lets every worker seek to its own
								// range through a separate handle.
								rafAccessFile.setLength(length);
								System.out.println("服务器文件的总长度: " + length);
								// The ranges are split evenly and the last thread takes the
								// remainder; for 10000 bytes the block is 3333, giving 0-3332,
								// 3333-6665 and 6666-9999.
								int block = length / THREAD_LOAD_COUNT;
								theTaskBlock=block;
								// This is set before any worker starts, so the count that each
								// worker decrements in its finally block begins at three.
								runingThreadCount=THREAD_LOAD_COUNT;
								for (int threadid = 1; threadid <= THREAD_LOAD_COUNT; threadid++) {
									int startIndex = (threadid - 1) * block;
									int endIndex = threadid * block - 1;
									if (threadid == THREAD_LOAD_COUNT) {
										endIndex = length - 1;
									}
									DownLoadThread thread = new DownLoadThread(startIndex, endIndex, threadid,downLoadUrl,isNewTask);
									thread.start();
								}
							}
							rafAccessFile.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	/**获得文件名*/
	public String getFileName(String path) {
		// Keeps the text after the last slash, so a URL ending in a/b.apk yields b.apk; with no
		// slash the whole string is returned.
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
	/**
	 * 终止当前下载任务
	 */
	public void stop() {
		// Workers check this flag only after writing a chunk, so they stop after at most one more
		// buffer and keep their offset files for a later resume.
		stopFlag=true;
	}

	/**
	 * 获得本次下载的应用文件的存储位置：
	 * @return int:-1 表示空间不足 int:0保存于SD卡  int:1保存于机身中
	 */
	public int getApkFile(Context ctx) {
		// The SD card is preferred, then internal storage; each needs more than
		// ConstantValue.MIN_SPACE_SIZE free.
		int SDCARD_LEFT_SIZE=PhoneStorageUtil.getPhoneSDAvaliableSize(ctx);//SD卡剩余空间大小
		if(SDCARD_LEFT_SIZE>ConstantValue.MIN_SPACE_SIZE){//SD卡空间足够 存放在SD卡
			return 0;
		}
		int PHONE_AVALIABLE_SIZE=PhoneStorageUtil.getPhoneInternalSize(ctx); 
		if(PHONE_AVALIABLE_SIZE>ConstantValue.MIN_SPACE_SIZE){//SD剩余空间不足本地剩余空间充足
			return 1;
		}
		return -1;
	}
	
	/**
	 * Downloads one inclusive byte range of the shared file and tracks its progress both in
	 * theTaskComps and in an offset file named after the APK plus the thread id.
	 */
	private class DownLoadThread extends Thread {
		private int startIndex;
		private int endIndex;
		private int id;
		private InputStream input = null;
		private RandomAccessFile file = null;
		private FileOutputStream fos2 = null;
		private File infoFile = null;
		private String path;
		
		
		public DownLoadThread(int startIndex, int endIndex, int id,String path,boolean isNewTask) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.id = id;
			this.path=path;
		}

		public void run() {
			try {
				if(type==0){//info:储存路径sd卡
					infoFile = new File(Environment.getExternalStorageDirectory()+"/"+getFileName(path)+ id+ ".txt");
					// The file is stored so that the last worker to finish can delete every
					// thread's offset file.
					infoFiles[id-1]=infoFile;
				}else{//info:储存路径本地
					infoFile = new File(act.getFilesDir().getPath()+"/"+getFileName(path) + id+ ".txt");
					infoFiles[id-1]=infoFile;
				}
				//删除可能原有的数据文件
				if(isNewTask) {
					if(infoFile.exists()) {
						infoFile.delete();
					}
				}
				//断点续传处理
				if (infoFile.exists()&&infoFile.length()>0) {
					FileInputStream fis = new FileInputStream(infoFile); 
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));
					int length =  Integer.parseInt(bufferedReader.readLine());
					LogUtil.i(TAG, "线程:" + id + "的下载信息文件"+length);
					fis.close();
					if(length>0){
						startIndex=length;
						//计算当前线程完成长度
						theTaskComps[id-1]=length-(id-1)*theTaskBlock;
					}
				} else {
					theTaskComps[id-1]=0;
				}
				// A range whose stored offset has already reached its end needs no request.
				if (startIndex >= endIndex) {
					LogUtil.i(TAG, "线程:" + id + " 下载完毕");
				} else {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					LogUtil.i(TAG, "线程:" + id + "从" + startIndex + "开始下载");
					// The Range header asks only for the rest of this thread's bytes, inclusive at
					// both ends.
					conn.setRequestProperty("Range", "bytes=" + startIndex + "-" + endIndex);
					input = conn.getInputStream();
					file = new RandomAccessFile(filePath, "rwd");
					file.seek(startIndex);
					byte[] buffer = new byte[1024];
					int len = 0;
					int total = 0;
					int oldStartIndex=startIndex;
					int oldTheTaskComps=theTaskComps[id-1];
					while ((len = input.read(buffer)) != -1) {
						file.write(buffer, 0, len);
						total += len;
						//记录当前线程已下载到的位置，供断点续传使用
						fos2 = new FileOutputStream(infoFile);
						fos2.write((oldStartIndex + total+"").getBytes());
						fos2.close();
						// Progress is the completion carried over from the offset file plus the
						// bytes read in this session.
						theTaskComps[id-1]=total+oldTheTaskComps;
						LogUtil.i(TAG, "线程:" + id + "已经下载"+(oldStartIndex + total));
						// Returning here still runs the finally block, so a stopped worker is
						// counted as finished.
						if(stopFlag) {
							input.close();
							file.close();
							return;
						}
					}
					LogUtil.i(TAG, "线程:" + id + " 下载完毕");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fos2 != null) {
					try {
						fos2.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				//标记当前线程结束，如果是最后一个线程则提示前端ui下载成功并删除临时文件
				synchronized (ChristToNormal.class) {
					runingThreadCount = runingThreadCount - 1;
					if (runingThreadCount == 0) {
						//满足条件的前提下删除临时文件
						int result=0;
						for(int value:theTaskComps) {
							result=result+value;
						}
						//如果已下载的总数小于文件大小则更改SP表示文件下载中
						if(result<apkSize) {
							SharedPreferences.Editor editor=sp.edit();
							editor.putBoolean("isGenuineReady", false);
							editor.commit();
						}else {//通过SP存储此次下载任务成功的标志
							SharedPreferences.Editor editor=sp.edit();
							editor.putBoolean("isGenuineReady", true);
							editor.putString("apkFilePath", filePath);
							editor.commit();
							for(int i=0;i<THREAD_LOAD_COUNT;i++) {
								if(null!=infoFiles[i]&&infoFiles[i].exists()) {
									boolean result1=infoFiles[i].delete();
									LogUtil.i(TAG,"临时下载信息文件"+i+"删除"+result1);
								}
							}
							// Only the success path posts to handler and so triggers the install
							// prompt.
							handler.sendEmptyMessage(0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 处理下载完成后要对UI的显示进行操作
	 */
	private Handler handler=new Handler() {
    	// This runs on the Looper of the thread that created the instance; the prompt uses the
    	// activity last passed to getInstance and appears only if the file exists and
    	// APKUtil.isApkLegal accepts it.
    	public void handleMessage(Message msg) {
    		/**此处要判断下下载的文件是否合法*/
    		File file = new File(filePath);
    		if (file.exists()&&APKUtil.isApkLegal(act, filePath)) {
    			//存在，可以进行安装操作
    			PromptManager.leadToGenuine(act, filePath);
    		}
    	}
    };
	
}
