/*
 * Chat screen that sends text through SecretClient and shows lines received over a raw socket. The
 * send button trims and Base64-encodes the input, then send_message passes it to
 * SecretClient.chatSendMessage along with the user's id, login and avatar; the callbacks do
 * nothing. A background thread connects to a host and port taken from system properties and writes
 * one line read from standard input. It then posts each received line as message 291 to the UI
 * handler, which appends it to text_show. The socket is closed when the server ends the stream, on
 * any error, and in onDestroy.
 */
package secret.app.miyou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.json.JSONObject;

import secret.app.R;
import secret.app.SecretApp;
import secret.app.utils.Base64;
import secret.app.utils.SecretClient;
import secret.app.utils.SimpleJSONResponseHandler;

public class ConversationMessageActivity extends Activity {

	int accept_id;
	String content;
	EditText edit_chat;
	Button button_send_chat;
	TextView text_show;
	Handler handler;
	Socket socket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_chat);
		edit_chat = (EditText) findViewById(R.id.edit_chat);
		button_send_chat = (Button) findViewById(R.id.button_send_chat);
		text_show = (TextView) findViewById(R.id.text_show);
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a "uid" int naming the recipient; getInt gives 0 when
		// that key is absent.
		accept_id = extras.getInt("uid");
		button_send_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				content = edit_chat.getText().toString().trim();
				content = Base64.encode(content);
				send_message();
			}
		});

		// The handler is created on the UI thread before the reader thread starts, so lines that
		// thread posts are appended where text_show may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					text_show.append("\n" + msg.obj.toString());
					break;
				}
			}
		};
		new Thread() {
			public void run() {
				Chat_client();
			}
		}.start();
	}

	public void Chat_client() {
		try {
			// Host and port fall back to built-in defaults unless the secret.chat.host and
			// secret.chat.port system properties are set.
			socket = new Socket(System.getProperty("secret.chat.host", "203.0.113.10"), Integer.getInteger("secret.chat.port", 9873));
			BufferedReader sin = new BufferedReader(new InputStreamReader(
					System.in));
			PrintWriter os = new PrintWriter(socket.getOutputStream());
			BufferedReader is = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			String readline;
			readline = sin.readLine();
			os.println(readline);
			System.out.println("Client:" + readline);
			while (true) {
				// Flushing inside the loop sends the line written above before the first read
				// blocks.
				os.flush();
				String line = is.readLine();
				// stop once the server closes the connection
				if (line == null) {
					break;
				}

				Message msg = new Message();
				msg.what = 291;
				msg.obj = line;
				handler.sendMessage(msg);
				System.out.println("Server:" + line);
			}
		} catch (Exception e) {

		} finally {
			closeSocket();
		}
	}

	// Closing the socket also ends a reader blocked in readLine.
	private void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeSocket();
	}

	public void send_message() {
		SecretClient.chatSendMessage(this,
				SecretApp.getUserId(getApplicationContext()), accept_id,
				SecretApp.getLogin(getApplicationContext()),
				SecretApp.getAvatar(getApplicationContext()), content,
				new SimpleJSONResponseHandler() {
					@Override
					public void success(JSONObject response) {
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void networkFail() {
					}

					@Override
					public void logicalFail(int errCode) {
					}
				});
	}

}
