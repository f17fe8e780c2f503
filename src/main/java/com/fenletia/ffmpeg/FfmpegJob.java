/*
 * Builds ffmpeg command lines for making slideshow videos from images, adding a song, converting
 * images, fading and joining clips, and wraps each one in a ProcessRunnable that shares a single
 * listener. No method here starts a process; the caller runs the returned runnable. Most outputs
 * go under external storage, in a folder named by the "path" value of the "pref" preferences. The
 * dir_name and video_file fields are set by the video-creating methods and read by add_audio and
 * mergemusicvideo, so createFinalVideo or createVideoWithSong must run first. The static paths
 * record the first video made and the latest output.
 */
package com.fenletia.ffmpeg;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FfmpegJob {

	private final String mFfmpegPath;
	/**
	 * Static, so every instance shares them. mFirstVideoPath holds the video made from images.
	 * mVideoPath is moved on to each newer output, such as the song-merged file. Both are set when
	 * the command is built, before ffmpeg has written anything.
	 */
	public static String mVideoPath,mFirstVideoPath;
	/**
	 * Only createFinalVideo and createVideoWithSong assign this field. add_audio and
	 * mergemusicvideo read it as their video input, so calling them first throws a
	 * NullPointerException.
	 */
	File video_file;
	/**
	 * dir_name is the output folder under external storage, and file_name is the timestamped base
	 * name of the current video. add_audio and mergemusicvideo use dir_name without reading the
	 * preference again.
	 */
	private String dir_name,file_name;

	private final Context mContext;

	/**
	 * Shared by every ProcessRunnable built here.
	 */
	ProcessRunnable.ProcessListener listener;

	public FfmpegJob(String path,Context con) {
		super();
		mFfmpegPath = path;
		mContext = con;

		// Ignores the streams and the exit code and only prints a fixed line. Callers cannot learn
		// from it whether ffmpeg succeeded.
		listener = new ProcessRunnable.ProcessListener() {

			@Override
			public void stdOut(InputStream is) {
				System.out.println("hello");
			}

			@Override
			public void stdErr(InputStream is) {
				System.out.println("How");
			}

			@Override
			public void onExit(int exitCode) {
				System.out.println("R U");
			}
		};

	}

	/**
	 * Creates a video by adding multiple images.
	 */
	public ProcessRunnable create(float frameRate) {

		List<String> cmd = new LinkedList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-r");
		cmd.add(String.valueOf(frameRate));
		cmd.add("-f");
		cmd.add("image2");
		cmd.add("-i");

		ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
		File directory_in = cw.getDir("imageDir", Context.MODE_PRIVATE);
		String path =directory_in.getAbsolutePath();
		// Reads numbered PNG frames from the app's private imageDir, the folder copyImage1 writes
		// to.
		cmd.add(path+"/in%3d.png");
		cmd.add("-codec");
		cmd.add("mpeg4");

		SharedPreferences sharedPreferences=mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		dir_name=sharedPreferences.getString("path", "VidVee");

		File file_dir=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		// Timestamped names keep each run from overwriting an earlier video. Any file that does
		// exist is deleted first, because this command has no -y to let ffmpeg overwrite.
		file_name = "video"+System.currentTimeMillis();
		File video_file=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+"/"+file_name+".mp4");
		mVideoPath=video_file.toString();
		mFirstVideoPath=video_file.toString();
		if(video_file.exists()){
			video_file.delete();
		}

		cmd.add(video_file.toString());
		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}


	public ProcessRunnable add_audio(float start_time,String name_of_musicfile) {

		// Takes two inputs, the stored video and the music file. The -ss placed before the music
		// input seeks only within the song. The video stream is copied, the audio is encoded to
		// AAC, and -shortest ends the output with the shorter stream.
		List<String> cmd = new LinkedList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-i");
		cmd.add(video_file.toString());
		cmd.add("-ss");
		cmd.add(String.valueOf(start_time));
		cmd.add("-i");
		cmd.add(name_of_musicfile);
		cmd.add("-c:v");
		cmd.add("copy");
		cmd.add("-c:a");
		cmd.add("aac");
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-shortest");
		String file_name1 = "video"+System.currentTimeMillis();
		File file=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+file_name1+".mp4");
		mVideoPath=file.toString();
		if(file.exists()){
			file.delete();
		}
		cmd.add(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+file_name1+".mp4");
		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}
	/**
	 * 
	 * @param start_time
	 * @param name_of_musicfile
	 * This function is used to create video with song
	 * @return
	 */
	public ProcessRunnable mergemusicvideo(float start_time,String name_of_musicfile)
	{
		// The output path is computed and recorded in mVideoPath before the command is built, so
		// mVideoPath names the merged file even if ffmpeg later fails.
		String file_name1 = "video"+System.currentTimeMillis();
		File file=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+file_name1+".mp4");
		mVideoPath=file.toString();
		if(file.exists()){
			file.delete();
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-ss");
		cmd.add(String.valueOf(start_time));
		cmd.add("-i");
		cmd.add(name_of_musicfile);
		cmd.add("-i");
		cmd.add(video_file.toString());


		cmd.add("-preset");
		cmd.add("slow");
		// The song is input 0 and the video is input 1. These maps keep the song's first audio
		// stream and the video's first video stream, and -codec copy writes both without
		// re-encoding.
		cmd.add("-map");
		cmd.add("0:a:0");
		cmd.add("-map");
		cmd.add("1:v:0");
		cmd.add("-codec");
		cmd.add("copy");
		cmd.add("-shortest");
		cmd.add(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+file_name1+".mp4");

		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}

	public ProcessRunnable copyImage(String path){
		// Reads the preference itself, so it does not depend on an earlier call. With -y, each
		// call overwrites the same in001.png.
		SharedPreferences sharedPreferences=mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		dir_name=sharedPreferences.getString("path", "VidVee");
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(path);
		cmd.add(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+"in001.png");

		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}

	public ProcessRunnable copyImage1(String path){

		ContextWrapper cw = new ContextWrapper(mContext.getApplicationContext());
		File directory_in = cw.getDir("imageDir", Context.MODE_PRIVATE);
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(path);
		// Writes into the private imageDir, unlike copyImage, which writes to the external folder.
		File mypath=new File(directory_in,"in002.png");
		cmd.add(mypath.toString());

		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}

	public ProcessRunnable createVideo(String path,int number){
		SharedPreferences sharedPreferences=mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		dir_name=sharedPreferences.getString("path", "VidVee");
		File file_dir=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		// -r 1/5 before the input shows each img0001.png-style frame for five seconds. The -r 30
		// after it sets the output rate, and the fade covers frames 0 to 3.
		cmd.add("-r");
		cmd.add("1/5");
		cmd.add("-i");
		cmd.add(path+"/img%04d.png");		
		cmd.add("-c:v");
		cmd.add("libx264");
		cmd.add("-r");
		cmd.add("30");
		cmd.add("-y");
		cmd.add("-vf");
		cmd.add("fade=in:0:3");
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		cmd.add(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+"slide"+number+".mp4");		
		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}



	/**
	 * Expects slide<number>.mp4 from createVideo with the same number. It writes
	 * slide_fade_in<number>.mp4 with a fade-in lasting 30 frames.
	 */
	public ProcessRunnable fadeinVideo(int number){

		SharedPreferences sharedPreferences=mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		dir_name=sharedPreferences.getString("path", "VidVee");
		File file_dir=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}

		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-i");
		cmd.add(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+"slide"+number+".mp4");		
		cmd.add("-y");
		cmd.add("-vf");
		cmd.add("fade=in:0:30");
		cmd.add(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name+File.separator+"slide_fade_in"+number+".mp4");		


		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);		
	}

	public ProcessRunnable concatenate(String videoPath1, String videoPath2, String resultPath) {
		// the concat demuxer reads its inputs from a list file
		String inputs = generateList(new String[] {videoPath1, videoPath2});
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-f");
		cmd.add("concat");
		// the list names absolute paths, which the demuxer takes only with -safe 0
		cmd.add("-safe");
		cmd.add("0");
		cmd.add("-i");
		// If generateList fails, it returns "/", which is passed here as the list file.
		cmd.add(inputs);
		cmd.add("-c");
		cmd.add("copy");
		cmd.add(resultPath);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}
	/**
	 * Writes one "file '<path>'" line per input, in the given order, and returns the list file's
	 * absolute path. On an IOException it prints the trace and returns "/". The finally block
	 * closes the writer on both paths.
	 */
	private static String generateList(String[] inputs) {
		Writer writer = null;
		File list;
		try {
			File tempDir = new File(Environment.getExternalStorageDirectory()+"/Video Editor");
			// File.delete removes only an empty directory, so a folder that already holds files is
			// kept and mkdir then does nothing.
			if(tempDir.exists()){
				tempDir.delete();
				tempDir.mkdir();
			}else{
				tempDir.mkdir();
			}

			list = new File(tempDir +"ffmpeg-list.txt");
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(list)));
			for (String input : inputs) {
				writer.write("file '" + input + "'\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "/";
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list.getAbsolutePath();
	}


	/**
	 * This function is used to create video with fade in and fade out between slides.
	 * @param directory This is slides image directory
	 * @param f_duration This is used a duration of slide image
	 * @return
	 */
	public ProcessRunnable createFinalVideo(File directory,float f_duration){

		SharedPreferences sharedPreferences=mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		dir_name=sharedPreferences.getString("path", "VidVee");
		File file_dir=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		file_name = "video"+System.currentTimeMillis();
		int i;
		String commString = "",concate = "";
		// The directory must exist and hold at least one file, or files[0] fails. Slides follow
		// the files' names, so in001.png comes first.
		File[] files = directory.listFiles();
		// Sorting by path sets the slide order.
		java.util.Arrays.sort(files);
		
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		// -loop 1 repeats the still image without end; the trim filter cuts each slide to
		// f_duration seconds.
		cmd.add("-loop");
		cmd.add("1");
		cmd.add("-i");
		cmd.add(files[0].toString());
		// Slide 0 has only a fade-out, and every later slide fades in and out. For two files with
		// f_duration 3.0, the filter is
		// "[0:v]trim=duration=3.0,fade=t=out:st=2.5:d=0.5[v0];[1:v]trim=duration=3.0,fade=t=in:st=0:d=0.5,fade=t=out:st=2.5:d=0.5[v1];[v0][v1]concat=n=2:v=1:a=0,format=yuv420p[v]".
		// Any f_duration below 0.5 makes the fade-out start time negative.
		commString+="[0:v]trim=duration="+f_duration+",fade=t=out:st="+String.valueOf(f_duration-0.5)+":d=0.5[v0];";
		concate+="[v0]";
		for (i = 1; i <files.length ; i++)
		{
			cmd.add("-loop");
			cmd.add("1");
			cmd.add("-i");
			cmd.add(files[i].toString());
			commString+="["+i+":v]trim=duration="+f_duration+",fade=t=in:st=0:d=0.5,fade=t=out:st="+String.valueOf(f_duration-0.5)+":d=0.5[v"+i+"];";
			concate+="[v"+i+"]";
		}
		cmd.add("-filter_complex");
		cmd.add(commString+concate+"concat=n="+files.length+":v=1:a=0,format=yuv420p[v]");
		cmd.add("-preset");
		cmd.add("ultrafast");
		cmd.add("-map");
		cmd.add("[v]");
		// Sets the field that add_audio and mergemusicvideo later read as their video input.
		video_file=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+File.separator+dir_name+File.separator+file_name+".mp4");

		if(video_file.exists())
		{
			video_file.delete();
		}
		mFirstVideoPath=video_file.toString();
		mVideoPath=video_file.toString();

		cmd.add(video_file.toString());
		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}




	// This function is used to create video with song
	public ProcessRunnable createVideoWithSong(long start_time,File directory,float f_duration,String songPath){

		SharedPreferences sharedPreferences=mContext.getSharedPreferences("pref", Context.MODE_PRIVATE);
		dir_name=sharedPreferences.getString("path", "VidVee");
		File file_dir=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+dir_name);
		if (!file_dir.exists()) {
			file_dir.mkdirs();
		}
		file_name = "video"+System.currentTimeMillis();
		int i;
		String commString = "",concate = "";
		// Same slide chain as createFinalVideo, except that the song is added as one more input.
		// Its input index equals files.length, because the images take indexes 0 to files.length
		// minus 1.
		File[] files = directory.listFiles();
		java.util.Arrays.sort(files);
		
		List<String> cmd = new ArrayList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-loop");
		cmd.add("1");
		cmd.add("-i");
		cmd.add(files[0].toString());
		commString+="[0:v]trim=duration="+f_duration+",fade=t=out:st="+String.valueOf(f_duration-0.5)+":d=0.5[v0];";
		concate+="[v0]";
		for (i = 1; i <files.length ; i++)
		{
			cmd.add("-loop");
			cmd.add("1");
			cmd.add("-i");
			cmd.add(files[i].toString());
			commString+="["+i+":v]trim=duration="+f_duration+",fade=t=in:st=0:d=0.5,fade=t=out:st="+String.valueOf(f_duration-0.5)+":d=0.5[v"+i+"];";
			concate+="[v"+i+"]";
		}
		// Placed before the song's -i, so the start_time offset applies only to the song.
		cmd.add("-ss");
		cmd.add(String.valueOf(start_time));
		cmd.add("-i");
		cmd.add(songPath);
		cmd.add("-filter_complex");
		cmd.add(commString+concate+"concat=n="+files.length+":v=1:a=0");
		cmd.add("-strict");
		cmd.add("experimental");
		cmd.add("-codec:v");
		cmd.add("libx264");
		cmd.add("-preset");
		cmd.add("ultrafast");
		// -shortest stops at whichever ends first, the slideshow or the song.
		cmd.add("-shortest");
		cmd.add("-y");
		cmd.add("-pix_fmt");
		cmd.add("yuv420p");
		cmd.add("-q:v");
		cmd.add("1");
		
		video_file=new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+File.separator+dir_name+File.separator+file_name+".mp4");

		if(video_file.exists())
		{
			video_file.delete();
		}
		mFirstVideoPath=video_file.toString();
		mVideoPath=video_file.toString();

		cmd.add(video_file.toString());
		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}





	/**
	 * Uses fixed input and output paths under external storage. -vn drops the video, and the audio
	 * is encoded to MP3 at 128k, overwriting any earlier output because of -y.
	 */
	public ProcessRunnable extractAudio(){
		List<String> cmd=new ArrayList<String>();
		cmd.add(mFfmpegPath);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(Environment.getExternalStorageDirectory()+"/Videoder"+File.separator+"College.mp4");
		cmd.add("-vn");
		cmd.add("-acodec");
		cmd.add("libmp3lame");
		cmd.add("-ab");
		cmd.add("128k");
		cmd.add(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Videoder"+File.separator+"test_demo.mp3");
		ProcessBuilder pb = new ProcessBuilder(cmd);
		return new ProcessRunnable(pb, listener);
	}


}
