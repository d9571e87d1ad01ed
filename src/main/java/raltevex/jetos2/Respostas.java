/*
 * Turns a lowercased voice phrase into a reply, acting as the app-wide Application object that
 * keeps a small state machine. put dispatches on the SISTEMA_COMANDO mode: in mode 0 Conversa
 * matches keywords and either acts at once or switches mode, so that the next phrase is read as a
 * command name, a host name, a URL key or a command list. Commands are looked up by key in the
 * SQLite tables given to Options and sent to the current HOST through RetreiveFeedTask, while HTTP
 * requests go through a Volley queue built on first use.
 */
package raltevex.jetos2;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import bd.RetreiveFeedTask;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class Respostas extends Application{

    private Context context;
    private SQLiteDatabase baseData;
    private String HOST;
    private Cursor cursor;
    private RequestQueue queue;
    /**
     * Current input mode: 0 conversation, 1 system command, 2 computer name, 3 close command, 4
     * direct command, 5 request, and any other value (Conversa uses 6) a list of commands for
     * SobreCarga.
     */
    private int SISTEMA_COMANDO=0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stores the database and context that bd, BuscaBD, getPhoneNumber and the request queue
     * depend on, so it must run before any of them. It also broadcasts a request to show the
     * assistant notification with NUM 0.
     */
    public void Options(Context c, SQLiteDatabase db)
    {
        baseData=db;
        this.context=c;
        Intent i = new Intent();
        i.setAction("raltevex.jetos2.SHOW_NOTIFICATION");
        i.putExtra("TEXT","JetOS Assistente");
        i.putExtra("NUM", 0);
        c.sendBroadcast(i);

    }

    public Resp put(String text)
    {
        // The handler runs before the Resp constructor reads SISTEMA_COMANDO, so the returned mode
        // is the one the handler left for the next phrase; "conectar computador" in mode 0 returns
        // a Resp with mode 2.
        return  (SISTEMA_COMANDO==0)?new Resp(Conversa(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==1)?new Resp(SistemaComando(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==2)?new Resp(Host(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==3)?new Resp(FecharComando(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==4)?new Resp(ComandoDireto(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==5)?new Resp(Requisicao(text),SISTEMA_COMANDO):new Resp(SobreCarga(text),SISTEMA_COMANDO);

    }

    /**
     * Runs several commands joined by " e " in one phrase. The substring drops the keyword's own
     * length, 15 or 14 characters, so "sistema comando abrir editor e abrir musica" splits into "
     * abrir editor" and "abrir musica", and each part runs as "sistema comando <part>". The reply
     * is "ok" whatever each command returned, or "Erro" if a step threw.
     */
    private String SobreCarga(String s) {

        String com="Erro";

        try
        {
            if(s.contains("sistema comando")&&s.contains("comando direto"))
            {
                com="por favor, use apenas uma espécie de comando";
            }
            else
            {
                if(s.contains("sistema comando"))
                {
                    String comandos[]= s.substring(15).split(" e ");

                    for(String comando:comandos)
                    {
                        if(comando!=null&&!comando.equals("")&&!comando.equals("sistema comando"))
                            TestSistemaComando("sistema comando "+comando.trim());
                    }

                }
                else if(s.contains("comando direto"))
                {
                    String comandos[]= s.substring(14).split(" e ");

                    for(String comando:comandos)
                    {
                        if(comando!=null&&!comando.equals("")&&!comando.equals("comando direto"))
                            TestComandoDireto("comando direto "+comando.trim());
                    }

                }

                com="ok";

            }
        }
        catch (Exception e){}

        return com;
    }

    /**
     * Sends the phrase itself, not a table lookup, to HOST, and answers "ok" without looking at
     * the send result.
     */
    private String ComandoDireto(String com) {

        String s ;

        SISTEMA_COMANDO=0;

        if(HOST!=null)
        {
            ConectaSocket(com);
            s="ok";
        }
        else
        {
            s="nenhum dispositivo conectado, fale o comando, conectar a um computador";
        }

        return s;
    }

    /**
     * Maps a spoken key to a stored command through the comando table and sends that command to
     * HOST. The lookup runs first, but "cancelar" still wins even if it is a stored key, and the
     * mode always returns to 0.
     */
    public String SistemaComando(String com) {

        String s1 ;
        SISTEMA_COMANDO=0;

        String s = bd("comando", "caminho", "key", com);

        if(com.equals("cancelar"))
            s1="Cancelado";
        else if(s!=null)
        {
            if(HOST!=null)
                s1=ConectaSocket(s);
            else
                s1="nenhum computador conectado, fale o comando, conectar a um computador";
        }
        else
            s1="comando não executado";

        return s1;

    }

    /**
     * Looks up a URL by key in the request table and sends a GET with Volley; "cancelar" wins over
     * a stored key, and the mode returns to 0.
     */
    public String Requisicao(String com)
    {
        String s1 ;
        SISTEMA_COMANDO=0;

        String url = bd("request", "url", "key", com);

        if(com.equals("cancelar"))
            s1="Cancelado";
        else if(url!=null)
        {

            if(!url.contains("://"))
                url = "http://"+url;

            if(queue==null)
                queue = Volley.newRequestQueue(context);

            StringRequest stringRequest = new StringRequest( Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                            Toast.makeText(
                                    getApplicationContext(),
                                    response,
                                    Toast.LENGTH_LONG
                            ).show();
                    }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Add the request to the RequestQueue.
            queue.add(stringRequest);
            // "Ok" only means the request was queued. The response arrives later as a toast, and
            // the empty error listener drops failures.
            s1="Ok";
        }
        else
            s1="requisição não enviada";

        return s1;
    }

    /**
     * Closes a program on HOST by sending two kill commands for the stored path, one in each
     * command style, whichever system HOST runs. For "/usr/bin/app" it sends "taskkill /F /im
     * app.exe" and then "killall app".
     */
    private String FecharComando(String com) {

        SISTEMA_COMANDO=0;

        String s1;

        String caminho = bd("comando", "caminho", "key", com.toLowerCase());

        if(com.equals("cancelar"))
            s1="Cancelado";
        else if(caminho!=null)
        {
            if(HOST!=null)
            {
                ConectaSocket("taskkill /F /im " + Tratar(caminho) + ".exe");

                ConectaSocket("killall "+caminho.substring(caminho.lastIndexOf("/")+1));

                s1="ok";
            }
            else
                s1="nenhum computador conectado, fale o comando, conectar a um computador";

        }
        else
            s1="comando não executado";

        return s1;
    }

    /**
     * Keywords are tested in order, and the first match wins. Only "sobrecarregar" must be the
     * whole phrase. "repita olá" returns " olá", and any other phrase must equal a key in the
     * conversa table to get a stored answer.
     */
    private String Conversa(String comando) {

        String com = comando.toLowerCase();

        String resp;

        if(com.contains("sistema comando"))
        {
            resp = TestSistemaComando(com);

        }else if(com.contains("conectar") && com.contains("computador"))
        {
            SISTEMA_COMANDO=2;
            resp = "fale o computador";
        }
        else if(com.contains("fechar comando"))
        {
            resp = TestFecharComando(com);

        }
        else if(com.contains("comando direto"))
        {
            resp = TestComandoDireto(com);
        }
        else if(com.contains("enviar requisição"))
        {
            resp = TestRequisicao(com);
        }
        else if(com.equalsIgnoreCase("sobrecarregar"))
        {
            SISTEMA_COMANDO=6;
            resp = "fale os comandos";
        }
        else if(com.contains("repita"))
        {
            resp = com.replace("repita","");
        }
        else
        {
            resp = bd("conversa","resposta","key", com);
            if(resp==null)
                resp = "Não entendi o que disse";
        }

        return resp;
    }

    /**
     * The bare keyword switches to mode 1 and asks for the command. With a target, as in "sistema
     * comando abrir editor no dispositivo sala", Host("sala") runs first (14 is the length of "no
     * dispositivo"), and then "abrir editor" is sent. If "sala" is unknown, HOST keeps its old
     * value, and Host's reply is discarded.
     */
    private String TestSistemaComando(String frase)
    {
        String comando,com;

        Log.d("COMANDOS",frase);

        if(frase.equals("sistema comando"))
        {
            SISTEMA_COMANDO=1;
            com="fale o comando";
        }
        else if(frase.contains("no dispositivo"))
        {
            comando =  frase.replace("sistema comando ","").trim();

            Host(frase.substring(frase.indexOf("no dispositivo")+14).trim());

            comando = comando.substring(0, comando.indexOf("no dispositivo")).trim();
            com = SistemaComando(comando);
        }
        else
        {
            comando =  frase.replace("sistema comando ","").trim();
            com = SistemaComando(comando);
        }

        return com;
    }

    private String TestComandoDireto(String frase)
    {
        String comando,com;

        Log.d("COMANDOS",frase);

        if(frase.equals("comando direto"))
        {
            SISTEMA_COMANDO=4;
            com="fale o comando";
        }
        else if(frase.contains("no dispositivo"))
        {
            comando =  frase.replace("comando direto ","").trim();

            Host(frase.substring(frase.indexOf("no dispositivo")+14).trim());

            comando = comando.substring(0, comando.indexOf("no dispositivo")).trim();
            com = ComandoDireto(comando);
        }
        else
        {
            comando =  frase.replace("comando direto ","").trim();
            SISTEMA_COMANDO=0;
            com = ComandoDireto(comando);
        }

        return com;
    }

    private String TestRequisicao(String frase)
    {
        String requisicao,com;

        Log.d("REQUISICAO",frase);

        if(frase.equals("enviar requisição"))
        {
            SISTEMA_COMANDO=5;
            com="fale o requisição";
        }
        else
        {
            requisicao =  frase.replace("enviar requisição ","").trim();
            SISTEMA_COMANDO=0;
            com = Requisicao(requisicao);
        }

        return com;
    }

    /**
     * Same parsing as TestSistemaComando, but it ends in FecharComando, and the bare keyword
     * selects mode 3.
     */
    private String TestFecharComando(String frase)
    {
        String comando,com;

        if(frase.equals("fechar comando"))
        {
            SISTEMA_COMANDO=3;
            com="fale o comando";
        }
        else if(frase.contains("no dispositivo"))
        {
            comando =  frase.replace("fechar comando ","").trim();

            Host(frase.substring(frase.indexOf("no dispositivo")+14).trim());

            comando = comando.substring(0, comando.indexOf("no dispositivo")).trim();
            com = FecharComando(comando);
        }
        else
        {
            comando =  frase.replace("fechar comando ","").trim();
            SISTEMA_COMANDO=0;
            com = FecharComando(comando);
        }

        return com;
    }

    /**
     * Looks up the lowercased name in the estacao table and keeps its caminhopc value as HOST; an
     * unknown name leaves HOST unchanged. The mode returns to 0 either way.
     */
    public String Host(String nome)
    {
        String s1;

        String caminho = bd("estacao", "caminhopc", "nomepc", nome.toLowerCase());

        SISTEMA_COMANDO=0;

        if(caminho!=null)
        {
            HOST = caminho;
            s1="Computador "+nome+" conectado";
        }
        else
            s1="não entendi o nome do computador";

        return s1;
    }

    /**
     * Returns the first column of the first row whose resp column equals text, or null when no row
     * does. Table and column names are joined into the SQL, so callers pass fixed names, and the
     * value is bound as a parameter.
     */
    public String bd(String table, String coluna, String resp, String text)
    {
        cursor = baseData.rawQuery("select "+coluna+" from " + table + " where "+resp+" = ?", new String[]{text});

        String s = (cursor.moveToFirst())?cursor.getString(0):null;
        cursor.close();

        return s;
    }

    /**
     * Sends the text to HOST on port 5000 through RetreiveFeedTask and turns getException(), read
     * right after execute returns, into a reply.
     */
    private String ConectaSocket(String com)
    {

        RetreiveFeedTask tarefa = new RetreiveFeedTask(context);

        tarefa.setHost(HOST, 5000);

        tarefa.execute(com);

        return (tarefa.getException()!=null)?"comando não executado":"comando executado";
    }

    public String ConectaSocket(String com, String ip)
    {

        RetreiveFeedTask tarefa = new RetreiveFeedTask(context);

        tarefa.setHost(ip, 5000);

        tarefa.execute(com);

        return (tarefa.getException()!=null)?"comando não executado":"comando executado";
    }

    public String getHOST() {
        return HOST;
    }

    /**
     * Reduces a stored path to a bare program name: "c:\prog\app.exe" becomes "c:/prog/app" and
     * then "app".
     */
    private String Tratar(String frase)
    {
        String g = frase.replace("\\","/").replace(".exe","");

        return g.substring(g.lastIndexOf('/') + 1);
    }

    /**
     * Turns spoken digit words into digits, with "meia" also giving 6. It then tries the result as
     * a contact name and strips spaces, so "nove um" becomes "9 1", matches no contact and ends as
     * "91". The replacements are plain substring swaps, applied in this order.
     */
    public String TratarNumero(String n)
    {
        String g = n.replace("um","1").replace("dois","2").replace("três","3")
                .replace("quatro","4").replace("cinco","5").replace("seis","6")
                .replace("meia","6").replace("sete","7").replace("oito","8")
                .replace("nove","9").replace("zero","0");

        return getPhoneNumber(g).replace(" ","");
    }

    /**
     * Returns the number of the first contact whose display name contains name (LIKE with % on
     * both sides), or name itself when no contact matches.
     */
    public String getPhoneNumber(String name) {
        String ret = null;
        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " like ?";
        String[] selectionArgs = new String[] { "%" + name + "%" };
        String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor c = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, selectionArgs, null);
        if (c.moveToFirst()) {
            ret = c.getString(0);
        }
        c.close();
        if(ret==null)
            ret = name;
        return ret;
    }

    /**
     * Lists one column of every row by joining the values with "=" and splitting again. Rows "a"
     * and "b" give "a=b=" and then ["a", "b"], because split drops trailing empty strings; an
     * empty table gives a single empty string.
     */
    public String[] BuscaBD(String table, String coluna)
    {
        cursor = baseData.rawQuery("select "+coluna+" from " + table,null);

        String a="";

        while(cursor.moveToNext())
            a+=cursor.getString(0)+"=";
        cursor.close();

        try
        {
            return a.split("=");
        }catch (Exception e)
        {
            return new String[]{""};
        }
    }

    public void SetSist(int i)
    {
        SISTEMA_COMANDO = i;
    }

}
