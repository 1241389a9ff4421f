package jet.export.excel.imp.xls;

/**
 * Sizes of the BIFF8 record stream and of the compound file that holds it.
 */
public interface DataConstants
{
	/** largest record body; longer data goes on in CONTINUE records */
	int MAXRECORDDATA = 8224;
	/** opcode of the CONTINUE record */
	short CONTINUE = 60;
	/** compound file sector size */
	int SECTORSIZE = 512;
	/** streams shorter than this would go to the mini stream, so the workbook is padded to it */
	int MINSTREAMSIZE = 4096;
	/** sector chain markers */
	int FREESECT = -1;
	/**
	 * ENDOFCHAIN ends a sector chain, FATSECT marks FAT sectors and DIFSECT marks DIFAT sectors.
	 */
	int ENDOFCHAIN = -2;
	int FATSECT = -3;
	int DIFSECT = -4;
}
