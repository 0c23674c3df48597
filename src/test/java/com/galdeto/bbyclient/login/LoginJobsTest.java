package com.galdeto.bbyclient.login;

import static org.junit.Assert.assertEquals;

import com.galdeto.bbyclient.AppTest;
import com.galdeto.bbyclient.R;

import org.junit.Test;

public class LoginJobsTest extends AppTest {

	@Test
	public void parentLogsInToTheMainScreen() {
		login("13800000001");
	}

	@Test
	public void wrongPasswordIsRefused() {
		LoginActivity login = loginScreen();
		type(login, R.id.etAccount, "13800000001");
		type(login, R.id.etPassword, "654321");
		click(login, R.id.btnLogin);
		waitFor(() -> "用户名或密码错误".equals(toast()));
	}
}
