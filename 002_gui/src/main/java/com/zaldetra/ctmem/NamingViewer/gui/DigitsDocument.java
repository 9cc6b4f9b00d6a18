/*
 * Text model that accepts only digits and keeps the whole text parsable as an integer from 0 to
 * 65535, beeping for each non-digit.
 */
package com.zaldetra.ctmem.NamingViewer.gui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class DigitsDocument extends PlainDocument
{
	public void insertString(int offset, String str, AttributeSet attr)
	throws BadLocationException
	{
		if(str==null)
			return;
		char[] s = str.toCharArray();
		// Characters are inserted from last to first at the same offset, which keeps their order,
		// and each insertion is checked on its own: inserting "8" at the end of "6553" makes
		// 65538, so that digit is removed.
		for(int i=s.length; i>0; i--) {
			char c = s[i-1];
			if(Character.isDigit(c)) {
				super.insertString(offset, String.valueOf(c), attr);
				String newVal = super.getText(0, super.getLength());
				int    iVal = -1;

				try {
					iVal = Integer.parseInt(newVal);
				}
				catch(Exception e) {
					iVal = -1;
				}
				// Undo the insertion if the result is not a valid port number
				if(iVal < 0 || iVal > 65535) {
					super.remove(offset, 1);
				}
			}
			else {
				Toolkit.getDefaultToolkit().beep();
			}
		}
	}
}
