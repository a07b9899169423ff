public class Ticker
{
    public static boolean finished;

    public static int ticks;

    private String title;

    private String subtitle;

    private Ticker.Worker worker;

    public Ticker(Main main)
    {
    }

    public void begin(String title, String subtitle)
    {
        this.title = title;
        this.subtitle = subtitle;
        finished = false;
        worker = null;
        worker = new Ticker.Worker(this);
        worker.start();
    }

    private static class Worker extends Thread
    {
        private final Ticker ticker;

        private Worker(Ticker owner)
        {
            ticker = owner;
        }

        public void run()
        {
            if (SmsBilling.send(ticker.title, ticker.subtitle)) {
                MainCanvas.saveByteB++;
                MainCanvas.sentFlag = true;
                Ticker.finished = true;
            }
        }
    }
}
