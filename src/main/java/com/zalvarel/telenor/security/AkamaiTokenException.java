package com.zalvarel.telenor.security;

/**
 * Package-private, so only code in com.zalvarel.telenor.security can declare or catch this type.
 */
class AkamaiTokenException extends Exception {
	public AkamaiTokenException(String message) {
		super(message);
	}
}
