package com.mitezo.serviceprovider;

public final class Manifest {

	public static final class permission {
		/**
		 * This the permission for Getui SDK push service.
		 * <p></p>
		 * 修改注意:修改包名后这里也需要改。
		 */
		public static final String serviceprovider = "getui.permission.GetuiService."
				+ "com.mitezo.serviceprovider";

		/**
		 * This also embeds the package name and must change with it.
		 */
		public static final String JPUSH_MESSAGE = "com.mitezo." +
				"serviceprovider.permission.JPUSH_MESSAGE";
	}
}
