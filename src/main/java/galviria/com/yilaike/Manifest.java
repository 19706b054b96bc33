/*
 * Declares the app's JPush message permission name as a constant.
 */
package galviria.com.yilaike;

public final class Manifest {
	public static final class permission {

		public static final String JPUSH_MESSAGE="galviria.com.yilaike.permission.JPUSH_MESSAGE";

	}
}
