/*
 * Handles a reply typed or spoken into a notification. The RemoteInput text is trimmed, lowercased
 * and routed by the NUM extra to a handler on the shared Respostas application, and then a
 * broadcast asks for the notification to be shown again.
 */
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

        // Without a NUM extra this is -1, which matches no branch, so the text is ignored but the
        // notification is still shown again.
        int num = intent.getIntExtra("NUM",-1);
        String text = getMessageText(intent).toString().trim().toLowerCase();

        if(num == COMPUTADOR)
            resp.Host(text);
        else if(num == SISTEMA_COMANDO)
            resp.SistemaComando(text);
        else if(num == REQUISICAO)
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
