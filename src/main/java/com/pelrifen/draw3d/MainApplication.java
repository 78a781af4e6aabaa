package com.pelrifen.draw3d;

import android.app.Application;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

public class MainApplication extends Application {
	@Override
	public void onCreate() {
		// Runs once per process before any activity starts, so the setup below applies to every
		// screen.
		super.onCreate();
		
		com.a.a_2.a(getApplicationContext());
		
		c_2 options = new c_2.a_2()
			.a(true)
			.b(true)
			.a();

		e_2 config = new e_2.a_2(this)
			.a(options)
			.a();

		d_2.a().a(config);
	}
}
