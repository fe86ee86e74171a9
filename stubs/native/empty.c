/*
 * Stand-in for the engine's native libraries that kdsg loads (liblua, libcocosdenshion,
 * libcocos2dx, libscengine): empty, so that System.loadLibrary finds them. No engine.
 */
