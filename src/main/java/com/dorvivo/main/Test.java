/*
 * Prints the config value for key param2, or an empty line if the key is missing.
 */
package com.dorvivo.main;

public class Test {

	public static void main(String[] args) {
		String url = Config.getconfig("param2");
        System.out.println(url);
	}


}
