/*
 * Streams a file's bytes, gzip-compressed, into a PipedOutputStream. It is meant to run on its own
 * thread while another thread reads the connected input end.
 */
package scm.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PipedOutputStream;
import java.util.zip.GZIPOutputStream;

public class SCMPipeWriter implements Runnable {

	private String filePath = null;
	private PipedOutputStream pipe = null;

	public  SCMPipeWriter(File f, PipedOutputStream localOut) {
		this.filePath = f.getAbsolutePath();
		this.pipe = localOut;
	}


	public void run() {

		FileInputStream fin = null;

		BufferedInputStream bin = null;
		
		GZIPOutputStream gzos = null;

		byte buff[] = new byte[4096];
		  
			try{
				fin = new FileInputStream(filePath);
			    
				bin = new BufferedInputStream(fin);
				// Closing gzos writes the gzip trailer and also closes the pipe, so the reader
				// sees end of stream after the last compressed byte.
				gzos = new GZIPOutputStream(pipe);
				int bytesRead = 0;
				
			    while ( (bytesRead = bin.read(buff, 0, buff.length)) != -1) {
				    gzos.write(buff, 0, bytesRead);
			    }
			    gzos.close();
			    bin.close();
			    fin = null;
			    bin = null;
			    gzos = null;
			    
			    pipe.close();
			    synchronized (pipe) {
				}

			}catch(Exception e){
				// Closing the pipe on failure lets the reader finish instead of waiting for more
				// data.
				try {pipe.close();}
				catch(Exception e1) {
				}
				
			    try {bin.close();}
				 catch(Exception e1) {
				 }
			    
				fin = null;
				bin = null;
				
				gzos = null;
			}
		}
	
	
}
