package jet.export.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;

import java.io.FileOutputStream;
import java.io.IOException;

import jet.bean.PDFParameter;
import jet.export.ExpException;

/**
 * Copies ranges of pages of a PDF file into new files, for splitting an export by size or page
 * count.
 */
class PDFImporter
{
	/**
	 * Opened by openSourcePDFFile and cleared by closeSourcePDFFile; the other methods need it
	 * open.
	 */
	private PdfReader reader;

	/** the parts are plain copies of the pages, whatever the parameters of the export */
	PDFImporter(PDFParameter parameter)
	{
	}

	void openSourcePDFFile(String path) throws ExpException
	{
		try
		{
			reader = new PdfReader(path);
		}
		catch (IOException e)
		{
			throw new ExpException(e);
		}
	}

	int getTotalPagesNumberOfSourcePDF()
	{
		return reader.getNumberOfPages();
	}

	/** writes the pages from start to end, both counted from 1 and included, to the file */
	void importPDFFile(String destPath, int start, int end) throws ExpException
	{
		// The new document takes the size and rotation of the first page of the range.
		Document document = new Document(reader.getPageSizeWithRotation(start));
		try
		{
			PdfCopy copy = new PdfCopy(document, new FileOutputStream(destPath));
			document.open();
			// Needs 1 <= start <= end <= the page count of the source.
			for (int page = start; page <= end; page++)
				copy.addPage(copy.getImportedPage(reader, page));
		}
		catch (IOException e)
		{
			throw new ExpException(e);
		}
		catch (DocumentException e)
		{
			throw new ExpException(e);
		}
		finally
		{
			// When the output file can't be created the document was never opened, so there is
			// nothing to close.
			if (document.isOpen())
				document.close();
		}
	}

	void closeSourcePDFFile()
	{
		if (reader != null)
			reader.close();
		// Cleared so that a second close does nothing.
		reader = null;
	}
}
