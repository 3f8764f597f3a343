// Stand-in for an unidentified library holder (R8 name y.p1_2) whose field h holds the job that currently owns it; ErrorHandler kind 2 clears it when that job completes.
package y;

public class p1_2 {
    public volatile Object h;
}
