package com.amoad.amoadsdk;

/**
 * The values read from a URL or a settings body; valid is true when it could be read
 */
public class UrlParseResult extends SyntaxSugar.M<Key, Object> {

    public boolean valid = false;
}
