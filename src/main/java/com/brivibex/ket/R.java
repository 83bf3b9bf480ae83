package com.brivibex.ket;

public final class R {
	private R() {
		
	}
	
	public static final class Attributes {
		public static final int[] itemAttributes = {
			2130968985, 
			2130969188, 
			2130969252, 
			2130969390, 
			2130969391, 
			2130969392, 
			2130969393, 
			2130969394
		};
		
		public static final int[] bannerAttributes = {
        	2130968847 
        };
		
		public static final int[] listAttributes = {
			2130968827,
	        2130968867,
	        2130968871,
	        2130968872,
	        2130969027,
	        2130969298,
	        2130969299
		};
	}
}
