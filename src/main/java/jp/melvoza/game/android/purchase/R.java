package jp.melvoza.game.android.purchase;

final public class R {
	final public static class anim {
	}

	final public static class attr {
	}

	final public static class bool {
	}

	final public static class color {
	}

	final public static class dimen {
	}

	final public static class drawable {
	}

	final public static class id {
		final public static int icon = 2131623937;
		final public static int none = 2131623939;
		final public static int normal = 2131623940;
		final public static int wrap_content = 2131623951;
	}

	final public static class integer {
	}

	final public static class layout {
	}

	final public static class string {
	}

	final public static class style {
	}

	final public static class styleable {
	}
}
