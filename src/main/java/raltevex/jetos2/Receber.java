package raltevex.jetos2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

public class Receber extends BroadcastReceiver {

    Respostas resp;

    public static int COMPUTADOR=0, SISTEMA_COMANDO=1, REQUISICAO=2;

    @Override
    public void onReceive(Context context, Intent intent) {
        resp=(Respostas)context.getApplicationContext();

        int e = intent.getIntExtra("NUM",-1);
        String text = getMessageText(intent).toString().trim().toLowerCase();

        if(e == 0)
            resp.Host(text);
        else if(e == 1)
            resp.SistemaComando(text);
        else if(e == 2)
            resp.Requisicao(text);

        Intent i = new Intent();
        i.setAction("raltevex.jetos2.SHOW_NOTIFICATION");
        i.putExtra("NUM", 0);
        context.sendBroadcast(i);
    }

    private CharSequence getMessageText(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("extra_voice_reply");
        }
        return null;
    }
}
