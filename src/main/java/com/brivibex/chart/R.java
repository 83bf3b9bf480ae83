package com.brivibex.chart;

public final class R {
	
	private R(){ }

}
