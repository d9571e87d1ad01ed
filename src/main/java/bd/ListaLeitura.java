/*
 * Value holder built once for each row read. It has no setters, so a changed row needs a new
 * object.
 */
package bd;

/**
 * One row of a TelaConfig table: its key, its value (resposta, caminho, IP or URL) and its _id.
 */
public class ListaLeitura {

	private String key;
	private String resposta;
	private int id;

	public ListaLeitura(String key, String resposta, int id) {
		this.key = key;
		this.resposta = resposta;
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public String getResposta() {
		return resposta;
	}

	public int getId() {
		return id;
	}
}
