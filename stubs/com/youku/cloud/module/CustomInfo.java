// Stand-in for the Youku cloud player SDK's player custom info (com.youku.cloud.module.CustomInfo):
// the answer of the player config API, parsed by fastjson; the app reads none of its values.
package com.youku.cloud.module;

public class CustomInfo {
}
