package elteto.nest.onarea.actionbar;

/**
 * 送信されるアクションバー系パケットを横取りし、他プラグインの出力とエリア表示を結合する
 * インターセプター（ProtocolLib / PacketEvents）。
 *
 * <p>実装クラスは ProtocolLib / PacketEvents の API を直接参照するため、
 * {@link ActionBarManager} は対応ライブラリが有効であることを確認してから生成する。
 *
 * <p>{@link #register()} が {@code false} を返した場合、呼び出し側は従来の上書き送信で動作する。
 */
public interface ActionBarInterceptor {

    /** 表示用の名前（"ProtocolLib" / "PacketEvents"）。 */
    String getName();

    /**
     * 送信パケットのインターセプトを登録する。
     *
     * @return 登録に成功したら {@code true}。利用できない場合は {@code false}
     */
    boolean register();

    /** 登録済みのインターセプトを解除する。 */
    void unregister();
}
