/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.garranix;

public interface ConstantValue {
	

	
	

}
