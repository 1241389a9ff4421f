/*
 * A category node of a business logic. Each getter returns, in child order, only the direct
 * children of one interface kind, gathered by childrenOf. Nodes inside subcategories are not
 * included.
 */
package jet.universe.businesslogic.impl;

import java.util.Vector;

import jet.universe.businesslogic.CategoryInfo;
import jet.universe.businesslogic.DetailInformation;
import jet.universe.businesslogic.DimensionInfo;
import jet.universe.businesslogic.MeasureInfo;

/**
 * A category of a business logic: a folder of data elements and categories (its children).
 */
public class Category extends BLNodeImpl implements CategoryInfo {
	/** The element type of a category. */
	public static final int CATEGORY = 2;

	public Category() {
	}

	public Category(String name, String displayName) {
		super(name, displayName);
	}

	public int getElementType() {
		// Its type 2 lies between BUSINESS_VIEW and DIMENSION of BLNode; the BusinessLogic
		// subclass overrides it.
		return CATEGORY;
	}

	public DimensionInfo[] getDimensions() {
		Vector v = childrenOf(DimensionInfo.class);
		return (DimensionInfo[]) v.toArray(new DimensionInfo[v.size()]);
	}

	public MeasureInfo[] getMeasures() {
		Vector v = childrenOf(MeasureInfo.class);
		return (MeasureInfo[]) v.toArray(new MeasureInfo[v.size()]);
	}

	public DetailInformation[] getDetailInfos() {
		Vector v = childrenOf(DetailInformation.class);
		return (DetailInformation[]) v.toArray(new DetailInformation[v.size()]);
	}

	/**
	 * BusinessLogic extends Category, so a business logic child would be listed here as well.
	 */
	public CategoryInfo[] getCategories() {
		Vector v = childrenOf(CategoryInfo.class);
		return (CategoryInfo[]) v.toArray(new CategoryInfo[v.size()]);
	}

	public String getInstancePrefix() {
		return "Category";
	}
}
