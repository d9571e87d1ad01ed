/*
 * Holds one help entry's title and body, set once in the constructor and only read afterwards.
 */
package bd;

public class AjudaText {

	private String titulo;
	private String texto;

	public AjudaText(String titulo, String texto) {
		this.titulo = titulo;
		this.texto = texto;
	}

	public String getTitulo() {
		return titulo;
	}

	public String getTexto() {
		return texto;
	}
}
