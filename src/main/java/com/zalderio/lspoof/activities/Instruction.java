package com.zalderio.lspoof.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zalderio.lspoof.R;

/**
 * Help screen: how to use the app, from the page shipped in assets.
 */
public class Instruction extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/instruction.html");
	}
}
