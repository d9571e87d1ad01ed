/*
 * Holds one reply text and the Respostas mode value read right after that reply was produced,
 * which is the mode for the next input.
 */
package raltevex.jetos2;

class Resp {

    private String text;
    private int init;

    Resp(String text, int init){
        this.text=text;
        this.init=init;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getInit() {
        return init;
    }

    public void setInit(int init) {
        this.init = init;
    }
}
