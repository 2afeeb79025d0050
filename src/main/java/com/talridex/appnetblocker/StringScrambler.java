/*
 * Reversible character scrambling: encode reverses a string and then raises each char by 2, and
 * decode undoes the two steps in the opposite order, so decode(encode(s)) equals s. For example,
 * encode("ab") reverses to "ba" and shifts to "dc".
 */
package com.talridex.appnetblocker;

import android.content.Context;

public abstract class StringScrambler {

	// Reverses the characters, then shifts each one up by 2.
	public static String encode(String s){
		char chars[]= s.toCharArray();
		char tmp;
		for(int i=0,j=chars.length-1;i<j;i++,j--){
			tmp=chars[i];
			chars[i]=chars[j];
			chars[j]=tmp;
		}

		for(int i=0;i<chars.length;i++){
			// char arithmetic wraps at 0xFFFF, and decode's subtraction wraps back the same way,
			// so the round trip still holds.
			chars[i]=(char)(chars[i]+2);
		}

		return String.copyValueOf(chars);
	}



	// Shifts each character down by 2, then reverses them.
	public static String decode(String s){
		char chars[]= s.toCharArray();
		char tmp;
		int j=chars.length;
		for(int i=0;i<chars.length;i++){
			chars[i]=(char)(chars[i]-2);

		}

		for(int i=0,k=j-1;i<k;i++,k--){
			tmp=chars[i];
			chars[i]=chars[k];
			chars[k]=tmp;
		}

		return String.copyValueOf(chars);
	}

	/**
	 * Calls getPackageName and decode, discards both results, and returns true for any input.
	 */
	public static boolean verify(String s,Context context){

	context.getPackageName();
	decode(s);
	return true;

	}


}
