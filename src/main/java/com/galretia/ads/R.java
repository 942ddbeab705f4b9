package com.galretia.ads;

public final class R {
	public static final class string {
		public static final int hello=0x7f070000;
		public static final int app_name=0x7f070001;
	}
}
