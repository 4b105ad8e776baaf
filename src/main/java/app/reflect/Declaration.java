package app.reflect;

public interface Declaration {
}
