package com.jaldevo.lib.base.framework;

/**
 * Taro.scanQRcode 打开的扫码页：与 ScanActivity 同一界面与识别流程（结果同为 extra "result"）。
 * 调用方另以 extra "arg" 带上页面参数，并把它存在 SP "scanqrcode" 中，回复页面时取用。
 */
public class ScanHMSActivity extends ScanActivity {
}
