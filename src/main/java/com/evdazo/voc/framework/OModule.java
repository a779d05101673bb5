package com.evdazo.voc.framework;

/**
 *         Value Object for module info
 */
public class OModule {

	/**
	 * The id of module
	 */
	private int moduleID;

	/**
	 * The name of module
	 */
	private String moduleName;

	/**
	 * The fully qualified package name of module
	 */
	private String modulePackage;

	/**
	 * The entry point of module
	 */
	private String moduleEnter;

	/**
	 * The type of module’s plug setting modules
	 */
	private int settingType;

	/**
	 * The set item list of module’s plug setting modules
	 */
	private String settingItems;

	/**
	 * The class <package path +class name> as the entrance of module setting
	 */
	private String settingEnter;

	/**
	 * The order of module’s plug setting module
	 */
	private int settingOrder;

	/**
	 * @return the moduleID
	 */
	public int getModuleID() {
		// Nothing is validated. Ints stay 0 and Strings stay null until their setters run.
		return moduleID;
	}

	/**
	 * @param moduleID
	 *            the moduleID to set
	 */
	public void setModuleID(int moduleID) {
		this.moduleID = moduleID;
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName
	 *            the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * @return the modulePackage
	 */
	public String getModulePackage() {
		return modulePackage;
	}

	/**
	 * @param modulePackage
	 *            the modulePackage to set
	 */
	public void setModulePackage(String modulePackage) {
		this.modulePackage = modulePackage;
	}

	/**
	 * @return the moduleEnter
	 */
	public String getModuleEnter() {
		// Stored as a plain String, with no check that it names a loadable class.
		return moduleEnter;
	}

	/**
	 * @param moduleEnter
	 *            the moduleEnter to set
	 */
	public void setModuleEnter(String moduleEnter) {
		this.moduleEnter = moduleEnter;
	}

	/**
	 * @return the settingType
	 */
	public int getSettingType() {
		return settingType;
	}

	/**
	 * @param settingType
	 *            the settingType to set
	 */
	public void setSettingType(int settingType) {
		this.settingType = settingType;
	}

	/**
	 * @return the settingItems
	 */
	public String getSettingItems() {
		// The whole item list is kept as one String, and nothing here splits it into items.
		return settingItems;
	}

	/**
	 * @param settingItmes
	 *            the settingItmes to set
	 */
	public void setSettingItems(String settingItmes) {
		this.settingItems = settingItmes;
	}

	/**
	 * @return the settingEnter
	 */
	public String getSettingEnter() {
		// Stored as given. Nothing here checks that the package path and class name exist.
		return settingEnter;
	}

	/**
	 * @param settingEnter
	 *            the settingEnter to set
	 */
	public void setSettingEnter(String settingEnter) {
		this.settingEnter = settingEnter;
	}

	/**
	 * @return the settingOrder
	 */
	public int getSettingOrder() {
		// No ordering rule is enforced here, so equal or negative orders are kept as set.
		return settingOrder;
	}

	/**
	 * @param settingOrder
	 *            the settingOrder to set
	 */
	public void setSettingOrder(int settingOrder) {
		this.settingOrder = settingOrder;
	}

}
