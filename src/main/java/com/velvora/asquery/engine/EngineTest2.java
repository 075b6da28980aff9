package com.velvora.asquery.engine;

/**
 * Holds no members.
 */
public class EngineTest2 {
}
