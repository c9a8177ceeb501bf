// Stand-in for the net.posprinter SDK's UiExecute: told on the main thread whether a printer call worked.
package net.posprinter.posprinterface;

public interface UiExecute {
    void onsucess();

    void onfailed();
}
