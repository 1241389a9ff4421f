package jet.export.excel.imp.xls;

/**
 * One REF entry of EXTERNSHEET: the SUPBOOK index and the first and last sheet it covers.
 */
public class Xti
{
	short supBook;
	short firstSheet;
	short lastSheet;

	/**
	 * firstSheet and lastSheet are equal when only one sheet is covered.
	 */
	public Xti(short supBook, short firstSheet, short lastSheet)
	{
		this.supBook = supBook;
		this.firstSheet = firstSheet;
		this.lastSheet = lastSheet;
	}
}
