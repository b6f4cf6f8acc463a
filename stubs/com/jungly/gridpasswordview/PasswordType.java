// Stand-in for the open-source grid password view's input types (not served by any registry).
package com.jungly.gridpasswordview;

public enum PasswordType {
	NUMBER, TEXT, TEXTVISIBLE, TEXTWEB
}
