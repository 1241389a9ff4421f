package jet.universe.businesslogic;

/**
 * A category of a business logic: a folder of data elements and of other categories.
 */
public interface CategoryInfo extends BLNode {

	/**
	 * Only the direct children of the category, not those of subcategories.
	 */
	public DimensionInfo[] getDimensions();

	public MeasureInfo[] getMeasures();

	public DetailInformation[] getDetailInfos();

	public CategoryInfo[] getCategories();
}
