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
    private int SISTEMA_COMANDO=0;

    @Override
    public void onCreate() {
        super.onCreate();
    }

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
        return  (SISTEMA_COMANDO==0)?new Resp(Conversa(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==1)?new Resp(SistemaComando(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==2)?new Resp(Host(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==3)?new Resp(FecharComando(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==4)?new Resp(ComandoDireto(text),SISTEMA_COMANDO):(SISTEMA_COMANDO==5)?new Resp(Requisicao(text),SISTEMA_COMANDO):new Resp(SobreCarga(text),SISTEMA_COMANDO);

    }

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

                    for(String com1:comandos)
                    {
                        if(com1!=null&&!com1.equals("")&&!com1.equals("sistema comando"))
                            TestSistemaComando("sistema comando "+com1.trim());
                    }

                }
                else if(s.contains("comando direto"))
                {
                    String comandos[]= s.substring(14).split(" e ");

                    for(String com1:comandos)
                    {
                        if(com1!=null&&!com1.equals("")&&!com1.equals("comando direto"))
                            TestComandoDireito("comando direto "+com1.trim());
                    }

                }

                com="ok";

            }
        }
        catch (Exception e){}

        return com;
    }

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
                                    ""+response,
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
            s1="Ok";
        }
        else
            s1="requisição não enviada";

        return s1;
    }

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

    private String Conversa(String comamnd) {

        String com = comamnd.toLowerCase();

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
            resp = TestComandoDireito(com);
        }
        else if(com.contains("enviar requisição"))
        {
            resp = TestRequisao(com);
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

    private String TestSistemaComando(String c2)
    {
        String c3,com;

        Log.d("COMANDOS",c2);

        if(c2.equals("sistema comando"))
        {
            SISTEMA_COMANDO=1;
            com="fale o comando";
        }
        else if(c2.contains("no dispositivo"))
        {
            c3 =  c2.replace("sistema comando ","").trim();

            Host(c2.substring(c2.indexOf("no dispositivo")+14).trim());

            c3 = c3.substring(0, c3.indexOf("no dispositivo")).trim();
            com = SistemaComando(c3);
        }
        else
        {
            c3 =  c2.replace("sistema comando ","").trim();
            com = SistemaComando(c3);
        }

        return com;
    }

    private String TestComandoDireito(String c2)
    {
        String c3,com;

        Log.d("COMANDOS",c2);

        if(c2.equals("comando direto"))
        {
            SISTEMA_COMANDO=4;
            com="fale o comando";
        }
        else if(c2.contains("no dispositivo"))
        {
            c3 =  c2.replace("comando direto ","").trim();

            Host(c2.substring(c2.indexOf("no dispositivo")+14).trim());

            c3 = c3.substring(0, c3.indexOf("no dispositivo")).trim();
            com = ComandoDireto(c3);
        }
        else
        {
            c3 =  c2.replace("comando direto ","").trim();
            SISTEMA_COMANDO=0;
            com = ComandoDireto(c3);
        }

        return com;
    }

    private String TestRequisao(String c2)
    {
        String c3,com;

        Log.d("REQUISICAO",c2);

        if(c2.equals("enviar requisição"))
        {
            SISTEMA_COMANDO=5;
            com="fale o requisição";
        }
        else
        {
            c3 =  c2.replace("enviar requisição ","").trim();
            SISTEMA_COMANDO=0;
            com = Requisicao(c3);
        }

        return com;
    }

    private String TestFecharComando(String c2)
    {
        String c3,com;

        if(c2.equals("fechar comando"))
        {
            SISTEMA_COMANDO=3;
            com="fale o comando";
        }
        else if(c2.contains("no dispositivo"))
        {
            c3 =  c2.replace("fechar comando ","").trim();

            Host(c2.substring(c2.indexOf("no dispositivo")+14).trim());

            c3 = c3.substring(0, c3.indexOf("no dispositivo")).trim();
            com = FecharComando(c3);
        }
        else
        {
            c3 =  c2.replace("fechar comando ","").trim();
            SISTEMA_COMANDO=0;
            com = FecharComando(c3);
        }

        return com;
    }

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

    public String bd(String table, String coluna, String resp, String text)
    {
        cursor = baseData.rawQuery("select "+coluna+" from " + table + " where "+resp+" = ?", new String[]{text});

        String s = (cursor.moveToFirst())?cursor.getString(0):null;
        cursor.close();

        return s;
    }

    private String ConectaSocket(String com)
    {

        RetreiveFeedTask teste = new RetreiveFeedTask(context);

        teste.setHost(HOST, 5000);

        teste.execute(com);

        return (teste.getException()!=null)?"comando não executado":"comando executado";
    }

    public String ConectaSocket(String com, String ip)
    {

        RetreiveFeedTask teste = new RetreiveFeedTask(context);

        teste.setHost(ip, 5000);

        teste.execute(com);

        return (teste.getException()!=null)?"comando não executado":"comando executado";
    }

    public String getHOST() {
        return HOST;
    }

    private String Tratar(String frase)
    {
        String g = frase.replace("\\","/").replace(".exe","");

        String h = g.substring(g.lastIndexOf('/') + 1);

        return h;
    }

    public String TratarNumero(String n)
    {
        String g = n.replace("um","1").replace("dois","2").replace("três","3")
                .replace("quatro","4").replace("cinco","5").replace("seis","6")
                .replace("meia","6").replace("sete","7").replace("oito","8")
                .replace("nove","9").replace("zero","0");

        return getPhoneNumber(g).replace(" ","");
    }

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
