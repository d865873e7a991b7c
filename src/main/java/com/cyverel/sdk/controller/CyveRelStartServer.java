/*
 * Finds the main game servers by querying three fixed start hosts in parallel and keeping the
 * first usable reply. getMainServerInfo picks a language area and default host/port, then
 * sendMessage starts one HTTP thread per host. A reply line carrying the init-service command goes
 * to getMainServerInfoBack, which fills servers, takes host/port from the first entry and replays
 * any pending auth or secret request. Failures are counted per round under the instance lock, and
 * whole rounds are repeated before a timeout is reported. UI work from the request threads is
 * posted to handler so it runs on that handler's Looper thread.
 */
package com.cyverel.sdk.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.define.MessageType;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.SharedCommand;
import com.cyverel.sdk.define.StartServerStatus;
import com.cyverel.sdk.define.WholeDefine;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.net.UserAuthNetManager;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.thread.RequestThread;
import com.cyverel.sdk.thread.SecretRequestThread;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyveRelStartServer
{
	/**
	 * Values sent as the language_area query parameter of MainServerInfo.
	 */
	public final static String XJPSERVICEAREA = "xjp";
	public final static String CHINASERVICEAREA = "China";
	public final static String ARABSERVICEAREA = "Arab";
	public final static String ARABSHATESERVICEAREA = "arab_shate";
	public final static String  USSERVICEAREA = "US";
	/**
	 * Handed to the replayed request thread; an AUTH replay casts it to CyveRelHandler, so it must
	 * be one in that case.
	 */
	private Handler requestHandler;
	/**
	 * Handler of the latest getMainServerInfo caller; on final timeout it also gets a dismiss
	 * message.
	 */
	private CyveRelHandler cyverelHandler;
	
	
	private String flag; // 标记待重发请求的类型：AUTH 或 SECRET
	
	public final static String AUTH = "auth";
	public final static String SECRET = "secret";
	
	private String languageArea ;
	/**
	 * Hosts queried in each round; its length is how many failures end a round.
	 */
	private String[] startServerArr;
	private int timeoutCount; // 超时服务器 个数

	/**
	 * Request to replay once server info arrives; null or empty means nothing is pending.
	 */
	private String requestURL;
	
	/**
	 * Retry rounds started after the first one, capped at 5.
	 */
	private int reCounts;
	
	public String getRequestURL()
	{
		return requestURL;
	}

	/**
	 * Set together with setFlag and setRequestHandler; getMainServerInfoBack reads all three after
	 * a successful reply.
	 */
	public void setRequestURL(String requestURL)
	{
		this.requestURL = requestURL;
	}

	private static CyveRelStartServer instance = null;

	/**
	 * 服务启动Host链接地址
	 */
	private String host;

	/*
	 * 服务启动Host链接端口号
	 */
	private int port;

	
	/**
	 * Written only through its setter; getMainServerInfo reads the area from CyveRelSDK instead.
	 */
	private ServiceArea serviceArea; 
	
	
	/**
	 * 服务列表
	 */
	private List<Server> servers;

	/**
	 * 主URl服务器地址所在索引值
	 */
	private int serversIndex;

	/**
	 * 请求服务器状态
	 */
	private StartServerStatus serverStatus;

	private CyveRelStartServer()
	{
	}

	public static CyveRelStartServer getInstance()
	{
		if (instance == null)
		{
			instance = new CyveRelStartServer();
		}
		return instance;
	}

	/**
	 * 获取主Server服务器
	 */
	public void getMainServerInfo(CyveRelHandler oCyverelHandler)
	{
		// Each call resets the hosts, the failure counter and the retry count, so it starts a
		// fresh search.
		startServerArr = new String[]{"host-a.example","host-b.example","host-c.example"};
		 
		timeoutCount = startServerArr.length;
		reCounts = 0;
		cyverelHandler = oCyverelHandler;

		// Without a chosen service area, language decides: zhCN gives China, Arabic gives
		// arab_shate, anything else xjp.
		if(CyveRelSDK.getInstance().getClientLanguage() == ClientLanguage.zhCN_Language)
		{
			languageArea = CHINASERVICEAREA;
		}
		else if(CyveRelSDK.getInstance().getClientLanguage() == ClientLanguage.ar_Language)
		{
			languageArea = ARABSHATESERVICEAREA;
		}
		else 
		{
			languageArea = XJPSERVICEAREA;
		}
		
		// 已初始化服务区时，按服务区确定语言区与默认host/port
		if(CyveRelSDK.getInstance().getServiceArea() != ServiceArea.UnInitializedService)
		{
			// Every area except UnInitializedService has a branch, and each overrides the
			// language-based choice. Example: USService with a Chinese client still queries with
			// language_area=US and defaults to port 80.
			if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.ChinaService)
			{
				languageArea = CHINASERVICEAREA;
				host = "host-c.example";
				port = 80;
			}
			else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.ArabService)
			{
				languageArea = ARABSERVICEAREA;
				host = "host-a.example";
				port = 18080;
			}
			else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.USService)
			{
				languageArea = USSERVICEAREA;
				host = "host-c.example";
				port = 80;
			}
			else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.ArabShateService)
			{
				languageArea = ARABSHATESERVICEAREA;
				host = "host-a.example";
				port = 18080;
			}
			else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.XINJIAPOService)
			{
				languageArea = XJPSERVICEAREA;
				host = "host-b.example";
				port = 80;
			}
		}
		
		// One request per start host. When offline nothing is sent, so neither the reply path nor
		// the timeout path runs and serverStatus keeps its earlier value.
		for (String url : startServerArr)
		{
			String surl = "http://" + url + "/MainServerInfo?language_area="+ languageArea;			
			if (isNetworkConnected())
				sendMessage(surl);
		}
	}

	/**
	 * Each call gets its own thread and HTTP client, so the requests of a round race each other.
	 */
	private void sendMessage(final String url)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpGet request = new HttpGet(url);
				HttpResponse response;
				HttpClient client = new DefaultHttpClient();

				try
				{
					// 15-second read and connect limits bound how long one host takes to fail and
					// count toward its round.
					client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
					client.getParams().setParameter(ConnManagerPNames.TIMEOUT, 100000000L);
					
					response = client.execute(request);
					HttpEntity entity = response.getEntity();
					InputStream is = entity.getContent();
					
					BufferedReader br = new BufferedReader(new InputStreamReader(is));
					String line;
					// The body is read as one JSON object per line; a line that is not JSON throws
					// and counts as this host's failure.
					while ((line = br.readLine()) != null)
					{
						JSONObject jsonObject = new JSONObject(line);
						int cmd = jsonObject.getInt("cmd");
						// Only cmd CMD_BEGIN | 0x5 = 0x1005 is handled. A body with no such line
						// ends without filling servers and without counting a failure.
						if (cmd == SharedCommand.CMD_GAME_INITSERVICE)
							getMainServerInfoBack(jsonObject);
					}
				}
				catch (Exception e)
				{
					// Reached on network or JSON errors and on the IllegalStateException that
					// getMainServerInfoBack throws for an error reply.
					CyveRelLog.i(WholeDefine.SDK_LOG_TAG, "StartServer SendMessage Exception:"+ e.getMessage());
					// 各请求线程同时失败时，计数在锁内增减，不丢失
					synchronized (CyveRelStartServer.this)
					{
						// Failures after another host already filled servers are ignored. This
						// lock is the same monitor as the synchronized getMainServerInfoBack, so a
						// reply and a failure never interleave.
						if (servers == null || servers.size() == 0)
						{
							timeoutCount--;
							// The round is over once every host in it has failed.
							if (timeoutCount < 1)
							{
								// Worked count: with three hosts, the first round plus five
								// retries makes six rounds, up to 18 requests, before
								// RequestTimeout.
								if (reCounts < 5)
								{
									timeoutCount = startServerArr.length;
									for (String url : startServerArr)
									{
										String surl = "http://" + url+ "/MainServerInfo" 
												+"?language_area="+ languageArea;
										if (isNetworkConnected())
										{
											sendMessage(surl);
										}
									}
									reCounts++;
								}
								else
								{
									// Final timeout: the waiting dialog and toast are posted to
									// handler rather than run on this request thread.
									serverStatus = StartServerStatus.RequestTimeout;
									// If Connect Timeout
									CyveRelLog.i(WholeDefine.SDK_LOG_TAG, "网络超时");

									// 网络超时，得 取消sdk自带的等待框，显示错误框。让用户重新请求
									Message messageDismiss = new Message();
									messageDismiss.what = MessageType.DISMISS_WAITINGDIALOG;
									CyveRelStartServer.getInstance().handler.sendMessage(messageDismiss);
									// 显示错误内容
									Message message = new Message();
									message.what = MessageType.ALERT;
									message.obj = WholeVariable.activity.getString(Resource.getResId(
											"cyverel_dialog_connectTimeout", WholeVariable.activity,R.string.class));
									CyveRelStartServer.getInstance().handler.sendMessage(message);
									// 防止others button 一直等待,取消她们的等待框
									if (CyveRelStartServer.getInstance().cyverelHandler != null)
									{
										Message msg = new Message();
										msg.what = MessageType.DISMISS_WAITINGDIALOG;
										CyveRelStartServer.getInstance().cyverelHandler.sendMessage(msg);
									}
								}
							}
						}
					}
				}
				finally
				{
					// Runs on success and failure alike, releasing this thread's client.
					client.getConnectionManager().shutdown();
				}
			}
		}).start();
	}
	
	/**
	 * Guarded by servers == null, so only the first reply accepted across the racing threads is
	 * applied and later ones are dropped.
	 */
	private synchronized void  getMainServerInfoBack(JSONObject jsonObject)
	{
		if (servers == null)
		{
			servers = new ArrayList<Server>();			
			CyveRelLog.i(WholeDefine.SDK_LOG_TAG, jsonObject.toString());
			try
			{
				// A missing field here or in any server entry throws JSONException into the catch
				// below.
				int errortype = jsonObject.getInt("errortype");
				if (errortype == SharedCommand.NO_ERROR)
				{
					JSONArray array = jsonObject.getJSONArray("servers");
					for (int i = 0; i < array.length(); i++)
					{
						JSONObject object = (JSONObject) array.get(i);
						Server server = new Server(object.getString("server_address"), object.getInt("server_port"));
						servers.add(server);
					}
					serverStatus = StartServerStatus.RequestSuccess;
					// An empty servers array still sets RequestSuccess but leaves host and port at
					// their earlier values.
					if (servers.size() > 0)
					{
						host = servers.get(0).getHost();
						port = servers.get(0).getPort();
						serversIndex = 0;
						CyveRelLog.i(WholeDefine.SDK_LOG_TAG, "host=" + host + ",port=" + port);
					}
										
					// flag must be non-null whenever requestURL is set; a flag matching neither
					// constant replays nothing.
					if(requestURL != null && !requestURL.equals(""))
					{
						if(flag.equals(CyveRelStartServer.AUTH))
						{
							new RequestThread(requestURL, (CyveRelHandler)this.requestHandler).start();
						}
						else if(flag.equals(CyveRelStartServer.SECRET))
						{
							new SecretRequestThread(requestURL, this.requestHandler).start();
						}
					}
					// CALLBACK makes handler load the user list on its Looper thread.
					Message msg = new Message();
					msg.what = MessageType.CALLBACK;
					CyveRelStartServer.getInstance().handler.sendMessage(msg);

					UserAuthNetManager.getInstance().checkHandle();
					
					
					AuthLogicController.getInstance().saveFirstOpenApp(WholeVariable.activity);
					
					
				}
				else
				{
					CyveRelLog.i(WholeDefine.SDK_LOG_TAG, "getMainServerInfo failed");
					// Turning an error reply into an exception sends it through the same catch as
					// malformed JSON.
					throw new JSONException("errortype " + errortype);
				}
			}
			catch (JSONException e)
			{
				// 失败或不完整的回复不留下服务列表，按请求失败计 (sendMessage 中重试或提示超时)
				servers = null;
				// The unchecked wrapper leaves this method without a throws clause and reaches the
				// catch in sendMessage.
				throw new IllegalStateException(e);
			}
		}
	}
	
	
    /**
     * Built with the instance, so it binds to the Looper of the thread that first calls
     * getInstance; that thread must have one.
     */
    private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Codes other than these three are ignored.
			switch (msg.what)
			{
				case MessageType.DISMISS_WAITINGDIALOG:
				{
					MultiplexingComponent.getInstance().dismissWaitingDialog();
				}
				
					break;
				case MessageType.ALERT:
				{
					// ALERT expects msg.obj to be a String.
					Toast.makeText(WholeVariable.activity.getApplicationContext(), (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
					break;
				case MessageType.CALLBACK:
				{
						AuthLogicController.getInstance().ObtainUsersList(WholeVariable.activity);
				}
					break;
			}
		}
	};
	


	/**
	 * 判断是否有网络
	 */
	public boolean isNetworkConnected()
	{
		// False with no activity or no active network; otherwise whether the active network is
		// available.
		if (WholeVariable.activity != null)
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) WholeVariable.activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null)
			{
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * Null until a reply is accepted, and set back to null when a reply fails.
	 */
	public List<Server> getServers()
	{
		return servers;
	}

	public void setServers(List<Server> servers)
	{
		this.servers = servers;
	}

	/**
	 * getMainServerInfoBack sets this to 0 on success; other values come only through the setter.
	 */
	public int getServersIndex()
	{
		return serversIndex;
	}

	public void setServersIndex(int serversIndex)
	{
		this.serversIndex = serversIndex;
	}

	public StartServerStatus getServerStatus()
	{
		return serverStatus;
	}

	public void setServerStatus(StartServerStatus serverStatus)
	{
		this.serverStatus = serverStatus;
	}

	public String[] getStartServerArr()
	{
		return startServerArr;
	}

	/**
	 * Replaced again by the next getMainServerInfo call.
	 */
	public void setStartServerArr(String[] startServerArr)
	{
		this.startServerArr = startServerArr;
	}

	public int getTimeoutCount()
	{
		return timeoutCount;
	}

	public void setTimeoutCount(int timeoutCount)
	{
		this.timeoutCount = timeoutCount;
	}

	public Handler getRequestHandler()
	{
		return requestHandler;
	}

	public void setRequestHandler(Handler requestHandler)
	{
		this.requestHandler = requestHandler;
	}

	public String getFlag()
	{
		return flag;
	}

	public void setFlag(String flag)
	{
		this.flag = flag;
	}

	public ServiceArea getServiceArea()
	{
		return serviceArea;
	}

	public void setServiceArea(ServiceArea serviceArea)
	{
		this.serviceArea = serviceArea;
	}

	
}
