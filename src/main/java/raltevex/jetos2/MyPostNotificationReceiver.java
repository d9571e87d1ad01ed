/*
 * Posts a wearable notification for the assistant when a broadcast arrives, with its text and
 * actions depending on whether Respostas holds a host. Each action carries a RemoteInput whose
 * choices come from a database column through Respostas.BuscaBD, and a broadcast PendingIntent to
 * Receber tagged with a NUM code for the kind of reply. Tapping the notification opens MyActivity.
 * onReceive stores the context before calling the action builders, which read it.
 */
package raltevex.jetos2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.RemoteInput;

public class MyPostNotificationReceiver extends BroadcastReceiver {
	/**
	 * Key under which the spoken or chosen reply is placed in the RemoteInput results.
	 */
	public static final String EXTRA_VOICE_REPLY = "extra_voice_reply";
	Respostas resp;
	private Context context;
	/**
	 * Base id to which the incoming NUM is added, so different NUM values post separate
	 * notifications and a repeated one replaces its earlier notification: NUM 2 gives id 579.
	 */
	int notificationId = 577;
	public static final String GROUP_KEY = "jetos";
	
	@Override

	public void onReceive(Context context, Intent intent) {
		this.context =context;
		resp = (Respostas) context.getApplicationContext();
		// Without the extra, NUM is 0 and the id is 577.
		int num = intent.getIntExtra("NUM", 0);

		
		Intent viewIntent = new Intent( context,  MyActivity.class);
		PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent,  0);
		
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
		                .setSmallIcon(R.drawable.ic_launcher)
		                .setContentTitle("Jet Assistente")
		                .setContentText("Nenhuma conexão")
		                .setGroup(GROUP_KEY);
		
		NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
	
		// When connected, the actions are command, request and computer, in that order; otherwise
		// only computer and request, since commands need a connected host.
		if(resp.getHOST()!=null){
			notification.setContentText("Conectado ao ip: \n"+resp.getHOST());
			
			extender.addAction(Comando());
			extender.addAction(Requisicao());
			extender.addAction(Computador());
		}
		else{
			extender.addAction(Computador());
			extender.addAction(Requisicao());
		}
		notification.extend(extender);
		notification.setContentIntent(viewPendingIntent);
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

		// Build the notification and issues it with notification manager.
		notificationManager.notify(notificationId+num, notification.build());
			
	}
	
	
	/**
	 * Offers stored station names as reply choices; the button label changes when a host is
	 * already connected.
	 */
	private NotificationCompat.Action Computador(){
		String replyLabel = "Fale um computador";
		final String[] replyChoices = resp.BuscaBD("estacao","nomepc");
		RemoteInput remoteInput = new RemoteInput.Builder(EXTRA_VOICE_REPLY).setLabel(replyLabel).setChoices(replyChoices).build();
		Intent replyIntent = new Intent(context, Receber.class);
		replyIntent.putExtra("NUM", Receber.COMPUTADOR);
		// Each builder uses its own request code (0, 1, 2). Intents that differ only in extras
		// count as equal, so a shared code would merge the PendingIntents, and FLAG_UPDATE_CURRENT
		// would leave all of them with the last NUM.
		PendingIntent replyPendingIntent = PendingIntent.getBroadcast(   context,0,
				replyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_launcher,resp.getHOST()!=null? "Conectar a Outro" : "Conectar a um pc", replyPendingIntent)
		.addRemoteInput(remoteInput)
		.build();
		return action;
	}
	
	/**
	 * Offers command keys as reply choices and is added only when a host is connected.
	 */
	private NotificationCompat.Action Comando(){
		String replyLabel = "Fale um comando";
		final String[] replyChoices = resp.BuscaBD("comando","key");
		RemoteInput remoteInput = new RemoteInput.Builder(EXTRA_VOICE_REPLY).setLabel(replyLabel).setChoices(replyChoices).build();
		Intent replyIntent = new Intent(context, Receber.class); replyIntent.putExtra("NUM", Receber.SISTEMA_COMANDO);
		PendingIntent replyPendingIntent = PendingIntent.getBroadcast(   context,1,
				replyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_launcher, "Sistema Comando", replyPendingIntent)
		.addRemoteInput(remoteInput)
		.build();
		return action;
	}
	
	/**
	 * Offers stored request keys as reply choices and is added in both connection states.
	 */
	private NotificationCompat.Action Requisicao(){
		String replyLabel = "Fale a requisição";
		final String[] replyChoices = resp.BuscaBD("request","key");
		RemoteInput remoteInput = new RemoteInput.Builder(EXTRA_VOICE_REPLY).setLabel(replyLabel).setChoices(replyChoices).build();
		Intent replyIntent = new Intent(context, Receber.class); replyIntent.putExtra("NUM", Receber.REQUISICAO);
		PendingIntent replyPendingIntent = PendingIntent.getBroadcast(   context,2,
				replyIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_launcher, "Requisição HTTP", replyPendingIntent)
		.addRemoteInput(remoteInput)
		.build();
		return action;
	}
	
}
