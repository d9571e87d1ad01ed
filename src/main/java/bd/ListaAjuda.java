/*
 * Holds a fixed, ordered list of help entries, each a title with its explanation, built once when
 * the object is constructed. getTitulo returns the titles in that same order, so a position picked
 * from the title list selects the matching entry through getLista.
 */
package bd;

import java.util.ArrayList;

public class ListaAjuda {

	/**
	 * The insertion order set in PreencherAjuda fixes each entry's index, which getTitulo and
	 * getLista both rely on.
	 */
	ArrayList<AjudaText> ajuda = new ArrayList<AjudaText>();
		
	public ListaAjuda() {	
		super();
		PreencherAjuda();
	}
	
	public ArrayList<String> getTitulo(){
		ArrayList<String> titulos = new ArrayList<String>();
		for (AjudaText ajudaText : ajuda) {
			titulos.add(ajudaText.getTitulo());
		}
		return titulos;
	}
	
	/**
	 * An index outside the list makes ArrayList.get throw IndexOutOfBoundsException; with the ten
	 * entries added, valid indexes are 0 to 9.
	 */
	public AjudaText getLista(int index){
		return ajuda.get(index);
	}
	/**
	 * Changing the order of these adds changes which entry each index returns.
	 */
	private void PreencherAjuda(){
		ajuda.add(new AjudaText("Poder: Conectar a um Computador", "Diga isso para se conectar a um dispositivo. OBS: (O dispositivo deverá está cadastrado na OPÇÃO 'Computadores')."));
		ajuda.add(new AjudaText("Poder: Sistema Comando", "Diga isso para Enviar um comando para o computador conectado. OBS: (O Comando deve está cadastrado na OPÇÃO 'Comandos')."));
		ajuda.add(new AjudaText("Poder: Fechar Comando", "Diga isso para fechar o comando executado com o Poder 'Sistema Comando'"));
		ajuda.add(new AjudaText("Poder: Comando Direto", "Diga isso para enviar um comando livre sem a necessidade de pré-cadastro. OBS: (Útil para executar comandos em outros Dispositivos Android)."));
		ajuda.add(new AjudaText("Poder: Executar Requisição", "Diga isso para Enviar uma requisição HTTP executando uma página na WEB usando a url pré-cadastrada na OPÇÃO 'Requisições HTTP'."));
		ajuda.add(new AjudaText("Poder: Fale pelo computador", "Diga isso para ouvir a voz do JetOS no computador conectado'."));
		ajuda.add(new AjudaText("Ligue para/Ligar para ...", "Diga isso mais o número de telefone ou nome do contato para ligar"));
		ajuda.add(new AjudaText("Ajuda", "Diga essa palavra chave para ser redirecionado a lista de comandos disponiveis no JetOS"));
		ajuda.add(new AjudaText("Opções", "Diga essa palavra chave para ser redirecionado a lista de opções disponiveis no JetOS"));
		ajuda.add(new AjudaText("Ensine o JetOS", "Na Opção de Conversas, adicione uma pergunta e uma resposta e personalize seu assistente"));
	}
}
