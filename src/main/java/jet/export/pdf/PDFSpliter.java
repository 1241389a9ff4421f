/*
 * Splits the PDF named first in a path list into numbered parts, either by a page count per part
 * or by a byte limit per part, and puts those parts into the list in place of the source. Both
 * split methods call prepare, which opens the source through a PDFImporter and reads its size and
 * page count. Each loop then imports a page range into a part file and moves on to the page after
 * it. The size path guesses a range from the average page size, then re-imports with one page
 * fewer or more until the part fits, keeping a temp copy of the last version that fitted. The
 * parts are renamed and the source deleted only when every page has been written.
 */
package jet.export.pdf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jet.bean.PDFParameter;
import jet.export.ExpException;

public class PDFSpliter
{
    private final static int UNIT = 1;

    PDFParameter parameter;
    private long maxFileSize;
    private int maxPagesPerFile;
    private int estimatedPages;
    private String sourcePath;
    /**
     * Holds path strings; its first entry is the source PDF, and after a finished split it holds
     * the renamed parts instead.
     */
    private List files;
    private PDFImporter importer;
    private int totalPages;

    private final static int NO_PAGE = -1;
    private final static String TEMP_SUFFIX = ".temp";
    /**
     * Path of the temp copy kept while growToSize widens a part; startTemp, commitTemp and
     * deleteTempFile all work on it.
     */
    private String tempFile;

    public PDFSpliter(List files, PDFParameter paramter)
    {
        super();
        this.parameter = paramter;
        this.files = files;
    }

    void prepare() throws ExpException
    {
        this.importer = null;
        this.sourcePath = (String)files.get(0);
        // fileSize gives 0 for a missing path as well as for an empty file, and in that case the
        // importer stays null and no limits are read.
        long size = fileSize(sourcePath);
        if(size > 0)
        {
            this.maxFileSize = toBytes(parameter.getMaxSizeOfOneFile());
            this.maxPagesPerFile = parameter.getMaxPageOfOneFile();
            this.importer = new PDFImporter(parameter);

            this.importer.openSourcePDFFile(sourcePath);

            this.totalPages = importer.getTotalPagesNumberOfSourcePDF();

            estimatePages(size);
        }
    }

    //估计每个文件(包含的页面数)的大小
    void estimatePages(long size)
    {
        //计算每页的大小＝文件的总大小／总页数
        long perPageSize = size/totalPages;

        //估计每个文件的页数
        estimatedPages = (int)(maxFileSize/perPageSize);
        // A page larger than the limit, or a limit of 0, gives 0 here, so at least one page per
        // part is guessed; e.g. 10,000,000 bytes over 100 pages is 100,000 per page, and a
        // 500,000-byte limit gives 5.
        if(estimatedPages == 0) estimatedPages = 1;
    }

    protected boolean splitBySize()
        throws ExpException
    {
        boolean finished = false;

        int start = 1;

        prepare();

        int loop = 0;

        List newFiles = new ArrayList();

        while(!finished)
        {
            loop++;

            // The first guess runs from start to start plus estimatedPages, so with 5 estimated
            // pages the first part begins as pages 1 to 6, capped at the last page.
            int end = nextEnd(start);
            String newFile = partFileName(loop);
            // Any part left by an earlier run is removed before the import writes it again.
            deleteFile(newFile);
            importer.importPDFFile(newFile, start, end);

            long partSize = fileSize(newFile);

            // A part exactly at the limit is kept as first imported.
            if(partSize > maxFileSize)
            {
                //缩减
                end = shrinkToFit(newFile, start, end);
            }
            else if(partSize < maxFileSize)
            {
                //延展
                end = growToSize(newFile, start, end);
            }

            // Reaching the last page ends the loop with this part included; otherwise the next
            // part starts right after end.
            if(end == this.totalPages)
            {
                newFiles.add(newFile);
                finished = true;
                break;
            }
            else if(end == NO_PAGE){
                finished = false;
                break;
            }
            start = end+1;
            newFiles.add(newFile);
        }
        // The source is closed whether or not the split finished.
        importer.closeSourcePDFFile();

        if(finished)
        {
            renameParts(files, newFiles);
            deleteFile(sourcePath);
        }
        return finished;
    }

    protected boolean splitByPage()
        throws ExpException
    {
        boolean finished = false;

        prepare();

        String file = null;

        int start = 1;
        int end = 0;
        int loop = 0;

        List newFiles = new ArrayList();

        do {
            loop++;

            // With 25 pages and 10 per part this gives the ranges 1 to 10, 11 to 20 and 21 to 25.
            end = end + maxPagesPerFile;

            if(end > totalPages) end = totalPages;
            file = partFileName(loop);
            deleteFile(file);
            importer.importPDFFile(file, start, end);

            if(end >= totalPages)
            {
                newFiles.add(file);
                finished = true;
                break;
            }
            else if(end == NO_PAGE){
                finished = false;
                break;
            }
            start = end+1;
            newFiles.add(file);
        } while(finished == false);
        importer.closeSourcePDFFile();

        if(finished)
        {
            renameParts(files, newFiles);
            deleteFile(sourcePath);
        }
        return finished;
    }

    static int toBytes(int unit)
    {
        int bs = 0;
        // -1 means no size limit
        if(unit != -1)
        {
            // For example 200 becomes 200,000 bytes, while -1 leaves 0.
            bs = unit*1000*UNIT;
        }

        return bs;
    }

    int shrinkToFit(String destFile, int start, int end)
        throws ExpException
    {
        long sz = 0;

        // Drops one page from the end and re-imports until the part fits; once it is down to a
        // single page, that page is kept even if it is still over the limit.
        while(start != end)
        {
            end = end -1;

            deleteFile(destFile);
            importer.importPDFFile(destFile, start, end);

            sz = fileSize(destFile);

            if(sz > maxFileSize)
                continue;
            else
                break;
        }
        return end;
    }

    int growToSize(String destFile, int start, int end)
        throws ExpException
    {
        long sz = 0;

        while(end != this.totalPages)
        {
            // Moves the current part to the temp path before each wider import, so the last
            // version that fitted can be put back.
            startTemp(destFile);

            // A one-page part is restored unchanged and is not widened.
            if(start == end)
            {
                commitTemp(destFile);
                break;
            }

            end = end + 1;

            importer.importPDFFile(destFile, start, end);

            sz = fileSize(destFile);

            // The added page pushed the part over the limit, so the previous version comes back
            // and end steps back to match it.
            if(sz > maxFileSize)
            {
                commitTemp(destFile);
                end = end - 1;
                break;
            }
        }

        // If the loop ran to the last page, the final import stays as the part and the older temp
        // copy is removed.
        deleteTempFile();

        return end;
    }

    int nextEnd(int start)
    {
        int end = start + estimatedPages;
        if(end > this.totalPages) end = this.totalPages;

        return end;
    }

    // keeps the last part that still fitted as a temp file
    void startTemp(String destFile)
    {
        // A temp copy from an earlier step is removed first, so only one exists at a time.
        if(tempFile != null)
        {
            deleteFile(tempFile);
        }

        tempFile = destFile + TEMP_SUFFIX;

        renameFile(destFile, tempFile);
    }

    void deleteTempFile()
    {
        if(tempFile != null)
        {
            deleteFile(tempFile);
        }
    }

    // restores the temp file as the part
    void commitTemp(String destFile)
    {
        if(tempFile != null)
        {
            deleteFile(destFile);
            renameFile(tempFile, destFile);
            // Cleared so that a later commit does nothing until startTemp sets a new copy.
            tempFile = null;
        }
    }

    String partFileName(int loop)
    {
        String suffix = "_" + loop;
        return ExportToPDF.replaceExtension(sourcePath, suffix);
    }

    static void renameParts(List files, List newFiles)
    {
        int count = newFiles.size();

        // Removes the source path, which is the first entry.
        files.remove(0);
        // Every part is renamed through ExportToPDF.replaceExtension with "of" plus the part count
        // as suffix, such as of3 when there are three parts.
        String subFix = "of" + String.valueOf(count);

        for(int i = 0 ; i < count ; ++i)
        {
            String file = (String)newFiles.get(i);
            String newFile = ExportToPDF.replaceExtension(file, subFix);

            renameFile(file, newFile);

            files.add(newFile);
        }

        newFiles.clear();
    }

    static long fileSize(String destFile)
    {
        long size = 0;
        File file = new File(destFile);
        // Gives 0 for a missing path or a directory.
        if(file.isFile())
            size = file.length();

        return size;
    }

    static boolean deleteFile(String destFile)
    {
        boolean result = false;
        File file = new File(destFile);
        if(file.isFile())
            result = file.delete();

        return result;
    }

    static boolean renameFile(String source, String dest)
    {
        boolean result = false;

        File sFile = new File(source);
        File dFile = new File(dest);
        // Renames only when the source is a regular file; the result is false otherwise, or when
        // renameTo fails.
        if(sFile != null && dFile != null)
            if(sFile.isFile()) result = sFile.renameTo(dFile);
        sFile = null;
        dFile = null;

        return result;
    }
}
