package brivanor.system.telephone.flash;

/** Posted when a call rings, with the caller's number. */
public class IncomingCallEvent {

    public final String number;

    public IncomingCallEvent(String number) {
        this.number = number;
    }
}
