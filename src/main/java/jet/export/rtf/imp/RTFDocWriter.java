/*
 * Assembles a complete RTF document: first the global part from GlobalDocWriter, then every page
 * in the order it was added. Pages are held in a small in-memory array. Once that array is full,
 * the oldest page is written to a temporary file, so only the newest pages stay in memory. output
 * streams the global part, then the file contents, then the buffered pages, then a closing brace,
 * and finally releases the file writer.
 */
package jet.export.rtf.imp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import jet.export.rtf.api.DocPage;
import jet.export.rtf.api.GlobalDoc;
import jet.export.rtf.api.RTFDoc;
import jet.export.rtf.api.writer.DocPageWriter;
import jet.export.util.Cache;

public class RTFDocWriter implements RTFDoc{
	private String encoding;
	private GlobalDocWriter docWriter;	
	/**
	 * Starts at 5 and grows only when the temporary file cannot be created.
	 */
	private int bufferSize = 5;
	private DocPageWriter[] pageBuffer = new DocPageWriter[bufferSize];	
	/**
	 * Counts pages in memory until the buffer first fills; once spilling starts it stays equal to
	 * bufferSize.
	 */
	private int pageCount = 0;	
	private DiskPage diskPage;
	Cache cache;
	
	public RTFDocWriter(Cache cache, String encoding){		
		// A null or blank encoding is rejected before anything else is built.
		if(encoding==null||encoding.trim().length()==0)
			throw new NullPointerException("The encde can not be null");		
		this.cache = cache;
		this.encoding = encoding;		
		docWriter = new GlobalDocWriter(this.encoding);
	}

	public GlobalDoc getGlobalDoc() {
		return docWriter;
	}
	
	public void setAuthor(String author){
		docWriter.setAuthor(author);
	}
	
	public void setCompany(String company){
		docWriter.setCompany(company);
	}
	
	public void output(BufferedOutputStream out) throws IOException{		
		try{
			docWriter.write(out);
			// Spilled pages are older than any buffered page, so they must be written first.
			if(diskPage!=null)diskPage.write(out);		
			// The buffer fills from index 0 without gaps, so the first null marks the end of the
			// pages.
			for(int i=0;i<pageBuffer.length;i++){
				if(pageBuffer[i]!=null){
					out.write( pageBuffer[i].getContents().getBytes());			
				}else{
					break;
				}
			}		
			out.write("}".getBytes());
			out.flush();
		}finally{
			// Runs even if writing fails, so the temporary file's writer is always closed.
			free();
		}
	}

	public void addPage(DocPage docPage) throws IOException {
		// Example with a buffer of 5: on the sixth page, page 1 goes to disk, pages 2 to 5 shift
		// down one slot, and page 6 takes the last slot.
		if(pageCount==bufferSize){			
			if(diskPage==null){
				try {
					diskPage = new DiskPage();
				} catch (IOException e) {
					// 无法创建临时文件时改为扩大内存缓冲区
					DocPageWriter[] largePool = new DocPageWriter[2*bufferSize];
					// Doubling example: 5 slots become 10, the new page lands at index 5, and
					// pageCount becomes 6. The next time the buffer fills, creating a file is
					// tried again.
					System.arraycopy(pageBuffer,0,largePool,0,bufferSize);
					largePool[pageCount] = (DocPageWriter)docPage;
					pageBuffer = largePool;
					bufferSize = bufferSize *2;
					pageCount++;
					return;
				}
			}			
			// Spilling the oldest page first keeps file order equal to page order.
			diskPage.writePage(pageBuffer[0]);	
			for(int i=1;i<bufferSize;i++)
				pageBuffer[i-1] = pageBuffer[i];
			pageBuffer[bufferSize-1] = (DocPageWriter)docPage;
		}else{
			pageBuffer[pageCount] = (DocPageWriter)docPage;
			pageCount++;
		}
	}

	public void free() {
		if(diskPage!=null){
			diskPage.closeWriter();
			diskPage = null;
		}	
	}
	
	class DiskPage{
		private PrintWriter printWriter;
		private File file;
		
		void write(BufferedOutputStream out) throws IOException{
			// Closing flushes any buffered characters to the file, so the length read next is
			// complete.
			closeWriter();			
			if(file!=null){				
				long len = file.length();
				if(len==0)return;					
				FileInputStream fin = new FileInputStream(file);
				// The read buffer is capped at 5 MiB; for example a 12 MiB file is copied in three
				// reads.
				long bufLen = len>5*1024*1024?5*1024*1024:len;
				byte[] buf = new byte[(int)bufLen];
				long read = fin.read(buf);			
				while(read>0){
					out.write(buf,0,(int)read);
					read = fin.read(buf); 
				}
				fin.close();
				fin = null;
				buf = null;
			}
		}
		
		/**
		 * Safe to call repeatedly because the writer reference is cleared after closing.
		 */
		void closeWriter(){
			if(printWriter!=null){
				printWriter.close();
				printWriter = null;
			}
		}
		
		DiskPage() throws IOException{	
			File file = cache.getNextTemporaryFile();
			FileOutputStream fout = new FileOutputStream(file);
			// Pages are written as UTF-8, whatever encoding the document was given.
			printWriter = new PrintWriter(new OutputStreamWriter(fout,"UTF-8"));
			this.file = file;
		}
		
		void writePage(DocPageWriter docPage) throws IOException{			
			printWriter.write(docPage.getContents());
		}
	}
	
	/**
	 * 设置页面的打印页码
	 */
	public void setPrintPageHeader(String printPageHeader){
		docWriter.setPrintPageHeader(printPageHeader);
	}
	
	/**
	 * 设置页面的打印页脚
	 */
	public void setPrintPageFooter(String printPageFooter){
		docWriter.setPrintPageFooter(printPageFooter);
	}

}
