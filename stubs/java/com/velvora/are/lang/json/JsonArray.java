/*
 * Stand-in for the platform (ARE): the array kind of Json.
 */
package com.velvora.are.lang.json;

public class JsonArray extends Json {
}
