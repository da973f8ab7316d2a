package app.core;

interface EmptyMarker {

}
