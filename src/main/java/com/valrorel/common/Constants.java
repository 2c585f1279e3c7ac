package com.valrorel.common;

public class Constants {

	/** Latitude and longitude used until a position is known. */
	public static final double[] DEFAULT_GEO_COORDINATES = {22.2783151, 114.1747};

	/** UI languages; HTTPLANG holds the server's code for each, in the same order. */
	public enum LANG {en, zh_TW, zh_CN}

	/**
	 * Kept in the same order as LANG, which the comment above requires.
	 */
	public enum HTTPLANG {en, tc, sc}

	/**
	 * Screens pass these in intent extras by name(), so renaming a constant changes the value
	 * sent.
	 */
	public enum Type {District, Specialty}
}
